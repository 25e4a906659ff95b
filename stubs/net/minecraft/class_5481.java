// Stand-in for Minecraft's OrderedText: one wrapped line.
package net.minecraft;

public final class class_5481 {
    public static final class_5481 field_26385 = new class_5481("");

    public final String text;

    public class_5481(String text) {
        this.text = text;
    }
}
