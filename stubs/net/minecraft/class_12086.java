// Stand-in for Minecraft's leveled permissions, whose level is the player's OP level.
package net.minecraft;

public final class class_12086 implements class_12096 {
    private final Level level;

    public class_12086(int level) {
        this.level = new Level(level);
    }

    public Level method_75009() {
        return level;
    }

    public record Level(int method_75026) {
    }
}
