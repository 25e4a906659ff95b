// Stand-in for Minecraft's client (MinecraftClient): the player, the open screen, the chat HUD
// and the game thread's task queue. The window is 854x480 at GUI scale 1.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;

    public class_746 field_1724;
    public class_437 currentScreen;
    public final class_338 chatHud = new class_338();
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** setScreen: the new screen gets the window size and is initialised; null closes it. */
    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) {
            screen.field_22787 = this;
            screen.field_22789 = WIDTH;
            screen.field_22790 = HEIGHT;
            screen.field_22793 = textRenderer;
            screen.method_25426();
        }
    }

    /** Queues a task for the game thread, which runs it after the current event. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
