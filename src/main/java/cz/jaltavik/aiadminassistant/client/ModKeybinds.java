/*
 * Registers one client key binding, defaulting to K, and a handler run at the end of every client
 * tick that opens the admin screen when the binding fires while a player is present. The tick
 * handler is registered only after the binding is stored in the static field, so the tick code can
 * read it without a null check.
 */
package cz.jaltavik.aiadminassistant.client;

import cz.jaltavik.aiadminassistant.client.gui.AdminGuiScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ModKeybinds {
    private static class_304 openGui;

    private ModKeybinds() {
    }

    public static void register() {
        openGui = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "key.ai_admin_assistant.open_gui",
                        class_3675.class_307.field_1668,
                        GLFW.GLFW_KEY_K,
                        class_304.class_11900.field_62556));

        ClientTickEvents.END_CLIENT_TICK.register(ModKeybinds::onClientTick);
    }

    private static void onClientTick(class_310 client) {
        // Only react while a player is in a world
        if (client.field_1724 == null) {
            return;
        }

        // Repeats while the check keeps returning true, so several pending presses in one tick
        // each open a fresh screen.
        while (openGui.method_1436()) {
            client.method_1507(new AdminGuiScreen());
        }
    }
}
