/*
 * Client-side entry point: at client startup it registers the mod's key binding and the tick
 * handler that watches it.
 */
package cz.jaltavik.aiadminassistant;

import cz.jaltavik.aiadminassistant.client.ModKeybinds;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AiAdminAssistantClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ModKeybinds.register();
    }
}
