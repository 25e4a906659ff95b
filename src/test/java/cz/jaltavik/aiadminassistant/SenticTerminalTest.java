/*
 * Checks the terminal's keyboard handling, its rendered status line, its command history and
 * Ctrl+L, the language button and the config file round trip. All tests share one game and one
 * ModConfig in the JVM, so tests that change the key or language set it back afterwards.
 */
package cz.jaltavik.aiadminassistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.jaltavik.aiadminassistant.client.gui.AdminGuiScreen;
import cz.jaltavik.aiadminassistant.config.ModConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

class SenticTerminalTest extends HostTest {
    /**
     * The banner is Czech because the language defaults to cs_cz; Ctrl+L resets the output to
     * exactly these four lines.
     */
    private static final List<String> BANNER = List.of("", "  \u25A0 Sentic Terminal",
            "  \u00A78Napis prikaz pro Sentica (ESC=zavrit, Ctrl+L=smazat)", "");

    @Test
    void kOpensTheTerminalInAWorldAndEscClosesIt() throws Exception {
        run("key 75");
        assertInstanceOf(AdminGuiScreen.class, client.currentScreen);
        run("key 256");
        assertNull(client.currentScreen);
        class_746 player = client.field_1724;
        // Without a player, the K press must not open the terminal.
        client.field_1724 = null;
        run("key 75");
        assertNull(client.currentScreen);
        client.field_1724 = player;
        // The press waits for a player; it opens the terminal on the next tick, and ESC closes it.
        run("key 256", "key 256");
    }

    @Test
    void frameShowsTheStatusLine() throws Exception {
        openTerminal();
        run("shot frame.png");
        BufferedImage frame = ImageIO.read(new File("frame.png"));
        assertEquals(854, frame.getWidth());
        boolean redStatus = false;
        // No API key yet: the status line at (179, 96) is red.
        for (int x = 179; x < 400; x++) {
            // Alpha is masked off before comparing the pixel with 0xFF5555.
            for (int y = 96; y < 106; y++) redStatus |= (frame.getRGB(x, y) & 0xFFFFFF) == 0xFF5555;
        }
        assertTrue(redStatus);
    }

    @Test
    void ctrlLResetsTheOutputAndUpDownRecallCommands() throws Exception {
        ModConfig.get().apiKey = "test-key";
        // Each request fails fast against port 1, but the text is still added to the history.
        ModConfig.get().apiUrl = "http://127.0.0.1:1/v1";
        openTerminal();
        class_342 input = (class_342) screenField("input");
        for (String command : List.of("first", "second")) {
            run("type " + command, "key 257");
            waitFor(() -> !(boolean) screenField("loading"));
        }
        // 265 is Up and 264 is Down; moving down past the newest entry gives an empty input.
        run("key 265");
        assertEquals("second", input.method_1882());
        run("key 265");
        assertEquals("first", input.method_1882());
        run("key 264");
        assertEquals("second", input.method_1882());
        run("key 264");
        assertEquals("", input.method_1882());
        run("key 76 2");
        assertEquals(BANNER, output());
        // Cleared again so later tests in this JVM see no key.
        ModConfig.get().apiKey = "";
    }

    @Test
    void langButtonSwitchesTextsAndSavesTheLanguage() throws Exception {
        openTerminal();
        // This click toggles the language; a "Send" button shows that the texts are now English,
        // and the change is saved at once.
        run("click 650 70");
        assertTrue(client.currentScreen.children.stream()
                .anyMatch(widget -> widget instanceof class_4185 button && button.message.text.equals("Send")));
        assertTrue(Files.readString(Path.of("config/sentic.json")).contains("\"language\": \"en_us\""));
        run("click 650 70");
        assertTrue(Files.readString(Path.of("config/sentic.json")).contains("\"language\": \"cs_cz\""));
    }

    @Test
    void configIsWrittenWithDefaultsAndReadBack() throws Exception {
        String written = Files.readString(Path.of("config/sentic.json"));
        assertTrue(written.contains("\"apiKey\": \"\"") && written.contains("\"worldeditEnabled\": false"), written);
        // The file omits apiUrl, model and language, so loading must keep their defaults.
        Files.writeString(Path.of("config/sentic.json"), "{\"apiKey\": \"edited\", \"worldeditEnabled\": true}");
        // The mod initializer runs again so that the edited file is read.
        new AiAdminAssistantMod().onInitialize();
        assertEquals("edited", ModConfig.get().apiKey);
        assertTrue(ModConfig.get().worldeditEnabled);
        assertEquals("cs_cz", ModConfig.get().language);
        // Restored so other tests in the same JVM are unaffected.
        ModConfig.get().apiKey = "";
        ModConfig.get().worldeditEnabled = false;
    }
}
