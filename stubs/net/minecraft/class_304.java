// Stand-in for Minecraft's KeyBinding: the host presses it when its key goes down with no screen open.
package net.minecraft;

public class class_304 {
    public final int code;
    private int timesPressed;

    public class_304(String id, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    /** wasPressed: true once for each press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void press() {
        timesPressed++;
    }

    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();
    }
}
