// Stand-in for Minecraft's text field: typed text goes in while it is editable, Backspace deletes.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void charTyped(char character) {
        if (editable && text.length() < maxLength) text += character;
    }

    @Override
    public boolean keyPressed(int key) {
        // Only Backspace (GLFW key 259) is handled, and it always removes the last character;
        // Minecraft's text field edits at its cursor and handles many more keys.
        if (key != 259 || !editable || text.isEmpty()) return false;
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public void render(class_332 context, class_327 renderer) {
        context.method_25294(x, y, x + width, y + height, 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean empty = text.isEmpty() && placeholder != null;
        context.method_51439(renderer, empty ? placeholder : class_2561.method_43470(text),
                x + 4, y + (height - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0, false);
    }
}
