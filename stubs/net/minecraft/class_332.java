// Stand-in for Minecraft's DrawContext: a plain Java2D renderer into the host's frame image.
// Colours are ARGB; a text colour whose alpha byte is 0 is drawn opaque, as the game does.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
    private final Graphics2D graphics;

    public class_332(BufferedImage frame) {
        graphics = frame.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** fillGradient, top to bottom */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        graphics.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return drawText(renderer, text.text, x, y, color);
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return drawText(renderer, text.text, x, y, color);
    }

    private int drawText(class_327 renderer, String text, int x, int y, int color) {
        graphics.setColor(new Color((color >>> 24) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(class_327.visible(text), x, y + 8);
        return x + renderer.method_1727(text);
    }

    /** enableScissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    /** disableScissor */
    public void method_44380() {
        graphics.setClip(null);
    }
}
