// Stand-in for Minecraft's client player: its connection and its permission level.
package net.minecraft;

public class class_746 {
    public final class_634 field_3944;
    public class_12096 permissions;

    public class_746(class_310 client, int opLevel) {
        field_3944 = new class_634(client);
        permissions = new class_12086(opLevel);
    }

    public class_12096 method_75004() {
        return permissions;
    }
}
