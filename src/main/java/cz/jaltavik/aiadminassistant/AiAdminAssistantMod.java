/*
 * Common entry point that loads the mod configuration at startup and exposes the mod id and a
 * logger named after it.
 */
package cz.jaltavik.aiadminassistant;

import cz.jaltavik.aiadminassistant.config.ModConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AiAdminAssistantMod implements ModInitializer {
    public static final String MOD_ID = "ai_admin_assistant";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModConfig.load();
    }
}
