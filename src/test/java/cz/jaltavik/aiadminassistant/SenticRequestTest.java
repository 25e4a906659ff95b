/*
 * Drives the terminal end to end against a local AiApiServer. Before each test, the config is
 * pointed at that server with a key, the player gets OP level 4 and a fresh terminal is opened.
 * Requests are typed and sent with Enter (key 257), then the test waits for loading to clear and
 * checks the output lines. Command execution is observed by temporarily redirecting System.out.
 */
package cz.jaltavik.aiadminassistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jaltavik.aiadminassistant.client.gui.I18n;
import cz.jaltavik.aiadminassistant.config.ModConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AiApiServer;

class SenticRequestTest extends HostTest {
    /**
     * The first assertion shows the server answering with the typed text, so typing this JSON
     * makes it the assistant's answer: two commands, a shell command and a file.
     */
    private static final String REPLY = "{\"message\":\"Done\",\"command\":\"time set day\\n/weather clear\","
            + "\"system_command\":\"echo ran > system.txt\",\"files\":[{\"path\":\"notes/plan.txt\",\"content\":\"build\"}]}";
    private static String apiUrl;

    @BeforeAll
    static void startApi() throws Exception {
        // Port 0 picks a free port, and the URL ends in /v1 so AiHandler appends /chat/completions
        // to it.
        apiUrl = "http://127.0.0.1:" + AiApiServer.start(0).getAddress().getPort() + "/v1";
    }

    @BeforeEach
    void openWithKey() throws Exception {
        ModConfig.get().apiKey = "test-key";
        ModConfig.get().apiUrl = apiUrl;
        run("op 4");
        openTerminal();
    }

    private static String last() throws Exception {
        List<String> output = output();
        return output.get(output.size() - 1);
    }

    private static String request(String text) throws Exception {
        run("type " + text, "key 257");
        // waitFor polls up to 100 times, 50 ms apart, before failing.
        waitFor(() -> !(boolean) screenField("loading"));
        return last();
    }

    private static String serverOutput(String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes the output of each step visible in the buffer, and the finally block
        // restores the console even if a step throws.
        System.setOut(new PrintStream(out, true));
        try {
            run(lines);
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }

    @Test
    void allowRunsCommandsSystemCommandAndFilesWithFeedbackHidden() throws Exception {
        Files.deleteIfExists(Path.of("system.txt"));
        assertEquals("\u00A7aSentic> \u00A7fhello", request("hello"));
        assertEquals("\u00A7aSentic> \u00A7fDone", request(REPLY));
        assertNotNull(screenField("pendingResult"));
        // The click at (340, 328) hits Allow; only the two game commands reach the server.
        assertEquals("[server] /time set day\n[server] /weather clear\n", serverOutput("click 340 328"));
        // The shell command runs on a background thread, so its file appears some time after the
        // click.
        waitFor(() -> Files.exists(Path.of("system.txt")));
        assertEquals("build", Files.readString(Path.of("notes/plan.txt")));
        List<String> output = output();
        assertEquals(List.of("\u00A77  \u2192 \u00A7fSet time: /time set day", "\u00A77  \u2192 \u00A7fSet weather: /weather clear",
                "\u00A77  \u2192 \u00A7e[SYSTEM] echo ran > system.txt", "\u00A77  \u2192 \u00A7d[FILE] notes/plan.txt"),
                output.subList(output.size() - 4, output.size()));
        // With the suppression used up by the two commands, the next chat line is shown again.
        client.chatHud.method_1812(class_2561.method_43470("a later line"));
        assertEquals(List.of("a later line"), client.chatHud.lines);
    }

    @Test
    void theOverlayGrowsToShowEveryCommandThatAllowRuns() throws Exception {
        request("{\"message\":\"Done\",\"command\":\"" + "say hi\\n".repeat(12) + "\"}");
        // Allow moves below the twelve listed rows, and its old place runs nothing.
        assertEquals("", serverOutput("click 340 328"));
        // With twelve listed rows, Allow sits at (340, 340) instead.
        assertEquals("[server] /say hi\n".repeat(12), serverOutput("click 340 340"));
    }

    @Test
    void denySendsNothing() throws Exception {
        request(REPLY);
        // The click at (440, 328) hits Deny, and the 200 ms wait gives any stray command time to
        // show up.
        assertEquals("", serverOutput("click 440 328", "wait 200"));
        assertEquals("\u00A78  " + I18n.tr("screen.ai_admin_assistant.permission.denied"), last());
    }

    @Test
    void noKeyLowOpLevelAndBlankInputStopBeforeAnyRequest() throws Exception {
        // Whitespace-only input adds nothing, so only the four banner lines remain.
        run("type    ", "key 257");
        assertEquals(4, output().size());
        ModConfig.get().apiKey = "";
        run("type hi", "key 257");
        assertEquals("\u00A7c\u2716 " + I18n.tr("screen.ai_admin_assistant.error.nokey"), last());
        ModConfig.get().apiKey = "test-key";
        run("op 1", "key 257");
        assertEquals("\u00A7c\u2716 " + I18n.tr("screen.ai_admin_assistant.error.permission"), last());
        // Six lines are the four banner lines plus the two error lines, so rejected inputs add no
        // echo line.
        assertEquals(6, output().size());
        assertFalse((boolean) screenField("loading"));
    }

    @Test
    void unreachableApiGivesAnErrorAndTheInputIsEditableAgain() throws Exception {
        // Nothing listens on port 1, so the connection fails quickly.
        ModConfig.get().apiUrl = "http://127.0.0.1:1/v1";
        assertTrue(request("hello").startsWith("\u00A7c\u2716 AI error:"), last());
        run("type again");
        assertEquals("again", ((class_342) screenField("input")).method_1882());
    }
}
