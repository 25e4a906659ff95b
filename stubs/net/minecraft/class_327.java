// Stand-in for Minecraft's text renderer: 6 px a character, 9 px high; § codes take no room.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    static String visible(String text) {
        return text.replaceAll("\u00A7.", "");
    }

    public int method_1727(String text) {
        String shown = visible(text);
        return 6 * shown.codePointCount(0, shown.length());
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.text);
    }

    /** wrapLines: breaks at the last space that fits, or mid-word when none does. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        int max = Math.max(1, width / 6);
        List<class_5481> lines = new ArrayList<>();
        String rest = visible(text.text);
        while (rest.length() > max) {
            int cut = rest.lastIndexOf(' ', max);
            if (cut <= 0) cut = max;
            lines.add(new class_5481(rest.substring(0, cut)));
            rest = rest.substring(cut).stripLeading();
        }
        lines.add(new class_5481(rest));
        return lines;
    }
}
