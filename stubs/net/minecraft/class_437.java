// Stand-in for Minecraft's Screen: holds its widgets, draws them, and passes a click to the
// widget under it and keys and typed characters to the focused one.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public final List<class_339> children = new ArrayList<>();
    public class_339 focused;

    protected class_437(class_2561 title) {
    }

    /** init */
    protected void method_25426() {
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    /** setInitialFocus */
    protected void method_48265(class_339 widget) {
        focused = widget;
    }

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : children) {
            widget.render(context, field_22793);
        }
    }

    /** mouseClicked */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 widget : children) {
            if (widget.isMouseOver(click.comp_4798(), click.comp_4799())) {
                focused = widget;
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    /** keyPressed */
    public boolean method_25404(class_11908 keyInput) {
        // Keys go only to the focused widget; Minecraft's screen also closes itself on Escape and
        // moves focus with Tab and the arrow keys.
        return focused != null && focused.keyPressed(keyInput.comp_4795());
    }

    public void charTyped(char character) {
        if (focused != null) focused.charTyped(character);
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // This always returns false, while Minecraft's screen passes a scroll to the widget under
        // the mouse.
        return false;
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** clearAndInit */
    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }
}
