// Stand-in for Minecraft's text: a literal string. Styles are accepted; the plain renderer
// draws every text in the colour it is given.
package net.minecraft;

public class class_2561 {
    public final String text;

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public class_2561 method_27695(class_124... formattings) {
        return this;
    }

    public class_2561 method_27692(class_124 formatting) {
        return this;
    }
}
