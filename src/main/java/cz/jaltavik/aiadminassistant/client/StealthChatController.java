/*
 * Shared countdown of upcoming chat messages to hide: callers arm it, and each check spends one
 * until it reaches zero.
 */
package cz.jaltavik.aiadminassistant.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class StealthChatController {
    private static int suppressCount = 0;

    private StealthChatController() {
    }

    public static void suppressNext(int messages) {
        // Keeps the larger count rather than summing: suppressNext(2) then suppressNext(3) leaves
        // 3, not 5.
        suppressCount = Math.max(suppressCount, messages);
    }

    // Consumes one pending suppression, if any remain
    public static boolean shouldSuppressNow() {
        if (suppressCount > 0) {
            suppressCount--;
            return true;
        }
        return false;
    }
}
