package cz.jaltavik.aiadminassistant.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import cz.jaltavik.aiadminassistant.AiAdminAssistantMod;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Data data = new Data();

    private ModConfig() {
    }

    /** The contents of config/sentic.json; a key missing from the file keeps its default. */
    public static class Data {
        public String apiKey = "";
        public String apiUrl = "https://api.openai.com/v1";
        public String model = "gpt-4o-mini";
        // I18n starts in Czech, so the saved language does too.
        public String language = "cs_cz";
        public boolean worldeditEnabled = false;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("sentic.json");
    }

    /** Reads the file, or writes it with the defaults when it is missing so the player can edit it. */
    public static void load() {
        Path file = file();
        if (!Files.exists(file)) {
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Data loaded = GSON.fromJson(reader, Data.class);
            if (loaded != null) data = loaded;
        } catch (IOException | JsonParseException e) {
            AiAdminAssistantMod.LOGGER.error("Could not read {}, using defaults", file, e);
        }
    }

    public static Data get() {
        return data;
    }

    public static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data));
        } catch (IOException e) {
            AiAdminAssistantMod.LOGGER.error("Could not write {}", file, e);
        }
    }
}
