// Stand-in for Minecraft's clickable widget: a box on a screen that draws itself and takes
// clicks, keys and typed characters.
package net.minecraft;

public abstract class class_339 {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public abstract void render(class_332 context, class_327 renderer);

    public void onClick() {
    }

    public boolean keyPressed(int key) {
        return false;
    }

    public void charTyped(char character) {
    }
}
