/*
 * Supplies UI text for the client screens from two fixed in-memory tables, Czech and English,
 * keyed by dotted strings. One static language code picks the table, and tr reads it on every
 * call, so a change from setLanguage or toggleLang shows up at the next lookup. A lookup falls
 * back from the chosen table to English and then to the key itself, so a missing entry shows its
 * key instead of failing.
 */
package cz.jaltavik.aiadminassistant.client.gui;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class I18n {

    /**
     * Map.ofEntries builds an immutable map and throws during class initialization on a duplicate
     * key, so each key may appear only once.
     */
    private static final Map<String, String> cs = Map.ofEntries(
        Map.entry("screen.ai_admin_assistant.header", "Sentic Terminal"),
        Map.entry("screen.ai_admin_assistant.input.label", "Prikaz"),
        Map.entry("screen.ai_admin_assistant.input.placeholder", "napr. uklid moby kolem me"),
        Map.entry("screen.ai_admin_assistant.send", "Odeslat"),
        Map.entry("screen.ai_admin_assistant.status.ready", "Stav: pripraveno"),
        Map.entry("screen.ai_admin_assistant.status.waiting", "Stav: cekam na Sentica"),
        Map.entry("screen.ai_admin_assistant.status.sending", "Odesilam pozadavek na Sentica..."),
        Map.entry("screen.ai_admin_assistant.status.nokey", "Chyba: Nastav API klíč v config/sentic.json"),
        Map.entry("screen.ai_admin_assistant.status.noperm", "Chyba: Nedostatecna opravneni (OP level 2+)"),
        Map.entry("screen.ai_admin_assistant.output.default", "Napis prikaz pro Sentica (ESC=zavrit, Ctrl+L=smazat)"),
        Map.entry("screen.ai_admin_assistant.footer", "Sentic v1.0.4  |  ESC=zavrit  Ctrl+L=smazat"),
        Map.entry("screen.ai_admin_assistant.error.permission", "Nedostatecna opravneni (OP level 2+)."),
        Map.entry("screen.ai_admin_assistant.error.nokey", "Neni nastaven API klic. Uprav config/sentic.json"),
        Map.entry("screen.ai_admin_assistant.status.recording", "Nahravam... / Recording..."),
        Map.entry("screen.ai_admin_assistant.permission.title", "Povolit prikazy?"),
        Map.entry("screen.ai_admin_assistant.permission.allow", "Povolit"),
        Map.entry("screen.ai_admin_assistant.permission.deny", "Zamitnout"),
        Map.entry("screen.ai_admin_assistant.permission.denied", "Prikazy zamitnuty.")
    );

    /**
     * English also serves as the fallback for every lookup, so any new key should at least be
     * added here.
     */
    private static final Map<String, String> en = Map.ofEntries(
        Map.entry("screen.ai_admin_assistant.header", "Sentic Terminal"),
        Map.entry("screen.ai_admin_assistant.input.label", "Command"),
        Map.entry("screen.ai_admin_assistant.input.placeholder", "e.g. clean mobs around me"),
        Map.entry("screen.ai_admin_assistant.send", "Send"),
        Map.entry("screen.ai_admin_assistant.status.ready", "Status: ready"),
        Map.entry("screen.ai_admin_assistant.status.waiting", "Status: waiting for Sentic"),
        Map.entry("screen.ai_admin_assistant.status.sending", "Sending request to Sentic..."),
        Map.entry("screen.ai_admin_assistant.status.nokey", "Error: Set API key in config/sentic.json"),
        Map.entry("screen.ai_admin_assistant.status.noperm", "Error: Insufficient permissions (OP level 2+)"),
        Map.entry("screen.ai_admin_assistant.output.default", "Type a command for Sentic (ESC=close, Ctrl+L=clear)"),
        Map.entry("screen.ai_admin_assistant.footer", "Sentic v1.0.4  |  ESC=close  Ctrl+L=clear"),
        Map.entry("screen.ai_admin_assistant.error.permission", "Insufficient permissions (OP level 2+)."),
        Map.entry("screen.ai_admin_assistant.error.nokey", "No API key configured. Edit config/sentic.json"),
        Map.entry("screen.ai_admin_assistant.status.recording", "■ Recording..."),
        Map.entry("screen.ai_admin_assistant.permission.title", "Allow commands?"),
        Map.entry("screen.ai_admin_assistant.permission.allow", "Allow"),
        Map.entry("screen.ai_admin_assistant.permission.deny", "Deny"),
        Map.entry("screen.ai_admin_assistant.permission.denied", "Commands denied.")
    );

    /**
     * Only the exact value "cs_cz" selects Czech in tr. Any other value, such as "en_gb", gives
     * English, while getLanguage still returns the raw value.
     */
    private static String currentLang = "cs_cz";

    private I18n() {}

    /**
     * The code is stored without checks. A null makes the next tr or toggleLang throw
     * NullPointerException, because both call equals on it.
     */
    public static void setLanguage(String lang) {
        currentLang = lang;
    }

    public static String getLanguage() {
        return currentLang;
    }

    /**
     * With "cs_cz" and key "screen.ai_admin_assistant.send", this returns "Odeslat". An unknown
     * key such as "x.y" is in neither table, so "x.y" itself comes back.
     */
    public static String tr(String key) {
        Map<String, String> lang = currentLang.equals("cs_cz") ? cs : en;
        return lang.getOrDefault(key, en.getOrDefault(key, key));
    }

    public static String toggleLang() {
        // Switches between two codes: "cs_cz" becomes "en_us", and any other value, including an
        // unrecognized one, becomes "cs_cz".
        currentLang = currentLang.equals("cs_cz") ? "en_us" : "cs_cz";
        return currentLang;
    }
}
