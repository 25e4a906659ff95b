/*
 * Tests voice input: the mic button at (585, 385) starts recording on one click and stops on the
 * next. With mic.raw present, the recording is transcribed and the transcript is sent as a
 * request; without it, an error line appears and the button is restored.
 */
package cz.jaltavik.aiadminassistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jaltavik.aiadminassistant.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_4185;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.AiApiServer;

class VoiceInputTest extends HostTest {
    @BeforeAll
    static void startApi() throws Exception {
        ModConfig.get().apiKey = "test-key";
        ModConfig.get().apiUrl = "http://127.0.0.1:" + AiApiServer.start(0).getAddress().getPort() + "/v1";
    }

    @Test
    void recordingIsTranscribedAndSentAsARequest() throws Exception {
        // One second of a 16 kHz, 16-bit mono recording
        Files.write(Path.of("mic.raw"), new byte[32000]);
        openTerminal();
        // The 500 ms pause between the two clicks gives the recording some length.
        run("click 585 385", "wait 500", "click 585 385");
        waitFor(() -> output().stream().anyMatch(line -> line.startsWith("\u00A7aSentic> ")));
        List<String> output = output();
        // The transcript line is third from the end, after its arrow prefix; the last two lines
        // are the echoed input and the reply, both carrying the transcript.
        String transcript = output.get(output.size() - 3).substring("\u00A77  \u2192 \u00A7f".length());
        assertTrue(transcript.endsWith("seconds of speech"), transcript);
        assertEquals(List.of("\u00A7e> \u00A7f" + transcript, "\u00A7aSentic> \u00A7f" + transcript),
                output.subList(output.size() - 2, output.size()));
        // No line containing "Odesilam" may remain in the output after the reply arrives.
        assertFalse(output.stream().anyMatch(line -> line.contains("Odesilam")), output.toString());
    }

    @Test
    void withoutAMicrophoneTheErrorShowsAndTheMicComesBack() throws Exception {
        Files.deleteIfExists(Path.of("mic.raw"));
        openTerminal();
        run("click 585 385");
        waitFor(() -> output().get(output().size() - 1).startsWith("\u00A7c\u2716 "));
        // After the error, the voice button shows its mic label again rather than a recording
        // state.
        assertEquals("\uD83C\uDFA4", ((class_4185) screenField("voiceButton")).message.text);
    }
}
