package cz.jaltavik.aiadminassistant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jaltavik.aiadminassistant.client.gui.AdminGuiScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;

import standin.GameHost;

/** Each test class runs in its own JVM (see pom.xml), with the game started once from a missing config. */
abstract class HostTest {
    static final class_310 client = GameHost.client;

    @BeforeAll
    static void startGame() throws Exception {
        Files.deleteIfExists(Path.of("config/sentic.json"));
        Files.deleteIfExists(Path.of("mic.raw"));
        GameHost.start();
    }

    static void run(String... lines) throws Exception {
        for (String line : lines) GameHost.handle(line);
    }

    /** A fresh terminal from K (ESC closes an open one first); Ctrl+L starts its output from the banner. */
    static void openTerminal() throws Exception {
        run("key 256", "key 75", "key 76 2");
    }

    static Object screenField(String name) throws Exception {
        Field field = AdminGuiScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(client.currentScreen);
    }

    @SuppressWarnings("unchecked")
    static List<String> output() throws Exception {
        return (List<String>) screenField("history");
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) run("wait 50");
        assertTrue(condition.holds(), "timed out");
    }
}
