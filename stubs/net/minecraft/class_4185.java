// Stand-in for Minecraft's button: a click runs its action.
package net.minecraft;

public class class_4185 extends class_339 {
    public class_2561 message;
    private final PressAction action;

    private class_4185(class_2561 message, PressAction action, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.message = message;
        this.action = action;
    }

    public static Builder method_46430(class_2561 message, PressAction action) {
        return new Builder(message, action);
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public void onClick() {
        action.onPress(this);
    }

    @Override
    public void render(class_332 context, class_327 renderer) {
        // The button is drawn as two flat fills with plain text, where Minecraft's button draws a
        // textured sprite with shadowed text.
        context.method_25294(x, y, x + width, y + height, 0xFF202020);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6F6F6F);
        context.method_51439(renderer, message, x + (width - renderer.method_27525(message)) / 2,
                y + (height - 8) / 2, 0xFFFFFFFF, false);
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final PressAction action;
        private int x;
        private int y;
        private int width;
        private int height;

        private Builder(class_2561 message, PressAction action) {
            this.message = message;
            this.action = action;
        }

        /** dimensions */
        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_4185(message, action, x, y, width, height);
        }
    }
}
