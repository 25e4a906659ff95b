// Stand-in for Minecraft's chat HUD: keeps the lines it shows. Mixins that inject at the head of
// method_1812 run first, as the host applied them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import standin.GameHost;

public class class_338 {
    public final List<String> lines = new ArrayList<>();

    /** addMessage */
    public void method_1812(class_2561 message) {
        if (GameHost.cancelledAtHead(this, "method_1812", message)) {
            return;
        }
        lines.add(message.text);
    }
}
