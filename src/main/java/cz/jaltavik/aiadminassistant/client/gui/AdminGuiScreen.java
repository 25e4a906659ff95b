/*
 * Draws an admin chat panel where a user with permission level 2 or higher types or speaks a
 * request, sends it through AiHandler and reads replies in a scrolling log. submit() posts the
 * text to AiHandler.request, and the reply callback, queued through field_22787.execute, appends
 * to the shared history. When the result carries commands, a system command or file operations,
 * the callback stores it in pendingResult; the render pass then draws a confirmation overlay, and
 * the click handler runs AiHandler.executeResult only on Allow. The log and the prompt recall list
 * are static, so they survive reopening the screen. Layout is recomputed from the screen size in
 * each handler, so the drawing, click and scroll code must keep the same offsets.
 */
package cz.jaltavik.aiadminassistant.client.gui;

import cz.jaltavik.aiadminassistant.client.ai.AiHandler;
import cz.jaltavik.aiadminassistant.client.ai.VoiceRecorder;
import cz.jaltavik.aiadminassistant.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_12086;
import net.minecraft.class_12096;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class AdminGuiScreen extends class_437 {

    private class_342 input;
    /**
     * Every read and write of history in this class holds this lock, including the appends made
     * from voice and request callbacks.
     */
    private static final Object historyLock = new Object();
    /**
     * Log lines shown in the output box, kept static so they outlive each screen instance. Empty
     * strings are spacer rows, and section-sign codes inside entries set the text colour.
     */
    private static final List<String> history = new ArrayList<>();
    /**
     * Submitted prompts, oldest first; submit() trims the list to MAX_COMMAND_HISTORY.
     */
    private static final List<String> commandHistory = new ArrayList<>();
    /**
     * Recall position for the Up and Down keys, where -1 means the input is not showing a recalled
     * prompt.
     */
    private static int commandHistoryIndex = -1;
    /**
     * Number of prompts sent, shown in the footer as "[n cmd]".
     */
    private static int commandCount = 0;
    /**
     * True from a send until its reply callback runs; while set, submit() and toggleVoice() return
     * without acting.
     */
    private boolean loading = false;
    /**
     * Pixel offset of the output text from its top, so 0 shows the first line.
     */
    private int scrollOffset = 0;
    /**
     * While true, each frame pins scrollOffset to the bottom. Any click clears it; sending, voice
     * input, Ctrl+L and scrolling back to the end set it again.
     */
    private boolean autoScroll = true;

    private static final int PANEL_W = 520;
    private static final int PANEL_H = 360;
    private static final int TITLE_H = 30;
    private static final int OUTPUT_TOP = 52;
    private static final int INPUT_H = 22;
    private static final int INPUT_BOTTOM_MARGIN = 46;
    private static final int SCROLLBAR_W = 4;
    private static final int SEND_BTN_W = 72;
    private static final int LANG_BTN_W = 40;
    private static final int VOICE_BTN_W = 30;
    private static final int MAX_COMMAND_HISTORY = 50;

    private class_4185 langButton;
    private class_4185 voiceButton;

    /**
     * A reply awaiting Allow or Deny. While it is non-null, the overlay is drawn and clicks on its
     * buttons are handled before the widgets.
     */
    private AiHandler.AiResult pendingResult = null;
    /**
     * Set while the microphone is capturing; it drives the status line and is flipped by the voice
     * button.
     */
    private boolean recording = false;
    // Height of the permission panel as last drawn, which the click handler's geometry follows.
    private int permissionPanelH = 220;

    public AdminGuiScreen() {
        super(class_2561.method_43470("Sentic Admin"));
    }


    /**
     * Closes the screen when there is no client or player, and otherwise seeds the banner and lays
     * out the widgets. On a 1000x600 screen px = 240 and py = 120, so the input row sits at y =
     * 120+360-46 = 434. Buttons are placed right to left: send at px+438, then voice 34 px further
     * left at px+404. The input always ends at px+394, whatever the label width, because inputW
     * subtracts that same width.
     */
    protected void method_25426() {
        if (field_22787 == null || field_22787.field_1724 == null) {
            method_25419();
            return;
        }

        // Applies the saved language before any label is built, which is why toggleLang() writes
        // the choice back to the config.
        I18n.setLanguage(ModConfig.get().language);

        synchronized (historyLock) {
            // The banner is added only to an empty log, so a reopened screen keeps the earlier
            // entries.
            if (history.isEmpty()) {
                history.add("");
                history.add("  \u25A0 " + I18n.tr("screen.ai_admin_assistant.header"));
                history.add("  \u00A78" + I18n.tr("screen.ai_admin_assistant.output.default"));
                history.add("");
            }
        }

        int px = (field_22789 - PANEL_W) / 2;
        int py = (field_22790 - PANEL_H) / 2;
        int inputX = px + 10 + field_22793.method_1727(I18n.tr("screen.ai_admin_assistant.input.label") + " \u00BB");
        int inputW = PANEL_W - 20 - field_22793.method_1727(I18n.tr("screen.ai_admin_assistant.input.label") + " \u00BB")
                - SEND_BTN_W - SCROLLBAR_W - VOICE_BTN_W - 10;

        input = new class_342(field_22793, inputX, py + PANEL_H - INPUT_BOTTOM_MARGIN, inputW, INPUT_H, class_2561.method_43470(""));
        input.method_1880(2048);
        input.method_47404(class_2561.method_43470(I18n.tr("screen.ai_admin_assistant.input.placeholder")));
        method_37063(input);
        method_48265(input);

        int btnY = py + PANEL_H - INPUT_BOTTOM_MARGIN;
        int btnX = px + PANEL_W - 10 - SEND_BTN_W;
        method_37063(class_4185.method_46430(class_2561.method_43470(I18n.tr("screen.ai_admin_assistant.send")), button -> submit())
                .method_46434(btnX, btnY, SEND_BTN_W, INPUT_H).method_46431());

        // Places the voice button 4 px to the left of send.
        btnX -= VOICE_BTN_W + 4;
        voiceButton = class_4185.method_46430(class_2561.method_43470("\uD83C\uDFA4"), button -> toggleVoice())
                .method_46434(btnX, btnY, VOICE_BTN_W, INPUT_H).method_46431();
        method_37063(voiceButton);

        // The language button sits in the top-right corner of the title bar, 10 px in from the
        // panel edge.
        langButton = class_4185.method_46430(class_2561.method_43470(getLangFlag()), button -> toggleLang())
                .method_46434(px + PANEL_W - 10 - LANG_BTN_W, py + 5, LANG_BTN_W, 22).method_46431();
        method_37063(langButton);
    }

    /**
     * This is an empty override; the full-screen gradient is drawn in method_25394 instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790,
                0xCC08080C, 0xDD0A0A10);

        int px = (field_22789 - PANEL_W) / 2;
        int py = (field_22790 - PANEL_H) / 2;

        long time = System.currentTimeMillis();
        context.method_25294(px, py, px + PANEL_W, py + PANEL_H, 0xF00E1520);

        // hueShift rises by one every 3 s and wraps at 360, so the title colour completes a cycle
        // every 1080 s. Multiplying by 0.00278 maps it to roughly 0..1 for hslToRgb.
        int hueShift = (int) ((time / 3000) % 360);
        int titleColor = hslToRgb(hueShift * 0.00278f, 0.4f, 0.15f);
        context.method_25294(px, py, px + PANEL_W, py + TITLE_H, titleColor);
        context.method_25294(px, py + TITLE_H, px + PANEL_W, py + TITLE_H + 1, 0xFF2D4055);

        int border = 0xFF1A2A40;
        context.method_25294(px, py, px + 1, py + PANEL_H, border);
        context.method_25294(px + PANEL_W - 1, py, px + PANEL_W, py + PANEL_H, border);
        context.method_25294(px, py + PANEL_H - 1, px + PANEL_W, py + PANEL_H, border);
        context.method_51439(field_22793, class_2561.method_43470("\u25A0 " + I18n.tr("screen.ai_admin_assistant.header"))
                .method_27695(class_124.field_1075, class_124.field_1067), px + 10, py + 8, 0x66D8FF, false);

        // The label is refreshed every frame so a language toggle shows immediately; the
        // placeholder is refreshed the same way below.
        langButton.method_25355(class_2561.method_43470(getLangFlag()));

        ModConfig.Data cfg = ModConfig.get();
        String statusText;
        int statusColor;
        // Status priority is waiting, then missing key, then missing permission, then ready. The
        // waiting dots follow 1,2,3,2 and change every 400 ms; for example, time/400 = 6 gives
        // index 2 and three dots.
        if (loading) {
            int[] dotPattern = {1, 2, 3, 2};
            int dots = dotPattern[(int) ((time / 400) % 4)];
            statusText = I18n.tr("screen.ai_admin_assistant.status.waiting") + " " + ".".repeat(dots);
            statusColor = 0xFFD05A;
        } else if (cfg.apiKey == null || cfg.apiKey.isBlank()) {
            statusText = I18n.tr("screen.ai_admin_assistant.status.nokey");
            statusColor = 0xFF5555;
        } else if (!hasOpLevel(2)) {
            statusText = I18n.tr("screen.ai_admin_assistant.status.noperm");
            statusColor = 0xFF5555;
        } else {
            statusText = I18n.tr("screen.ai_admin_assistant.status.ready");
            statusColor = 0x55FF88;
        }
        if (cfg.worldeditEnabled) statusText += " [WE]";
        // Recording overrides every other status and also drops the [WE] suffix, because the text
        // is replaced rather than appended to.
        if (recording) {
            statusText = "\u25A0 " + I18n.tr("screen.ai_admin_assistant.status.recording");
            statusColor = 0xFF4444;
        }
        context.method_51439(field_22793, class_2561.method_43470(statusText), px + 12, py + 36, statusColor, false);

        int rx = px + 10;
        int ry = py + OUTPUT_TOP;
        int rw = PANEL_W - 30;
        // The output box is 256 px tall (360-52-22-30). With rw 490 plus the scrollbar gutter, it
        // spans 500 px.
        int rh = PANEL_H - OUTPUT_TOP - INPUT_H - 30;
        context.method_25294(rx, ry, rx + rw + SCROLLBAR_W + 6, ry + rh, 0xCC0A0F18);
        context.method_25294(rx, ry + rh - 1, rx + rw + SCROLLBAR_W + 6, ry + rh, 0x881A2A40);
        context.method_25294(rx, ry, rx + 1, ry + rh, 0x881A2A40);
        context.method_25294(rx + rw + SCROLLBAR_W + 5, ry, rx + rw + SCROLLBAR_W + 6, ry + rh, 0x881A2A40);

        int innerW = rw - 10;
        List<class_5481> wrappedLines = new ArrayList<>();
        synchronized (historyLock) {
            for (String line : history) {
                // Empty entries become the shared empty marker so spacer rows keep their height.
                // The marker is compared by identity below and never drawn.
                if (line.isEmpty()) {
                    wrappedLines.add(class_5481.field_26385);
                } else {
                    wrappedLines.addAll(field_22793.method_1728(class_2561.method_43470(line), innerW));
                }
            }
        }

        int lineH = field_22793.field_2000 + 2;
        int totalH = wrappedLines.size() * lineH;
        // The extra 6 px matches the top padding of the text. For example, with lineH 11 and 30
        // wrapped rows, totalH is 330 and maxScroll is 330-256+6 = 80.
        int maxScroll = Math.max(0, totalH - rh + 6);

        if (autoScroll) {
            scrollOffset = maxScroll;
        }
        // Clamping covers a history that shrank, such as the Ctrl+L reset.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }

        context.method_44379(rx + 2, ry + 3, rx + rw + SCROLLBAR_W + 4, ry + rh - 3);
        int textY = ry + 6 - scrollOffset;
        for (class_5481 line : wrappedLines) {
            // Stops at the first row whose bottom passes the box bottom. Rows above the top still
            // advance textY but are not drawn.
            if (textY + field_22793.field_2000 > ry + rh) break;
            if (textY + field_22793.field_2000 > ry && line != class_5481.field_26385) {
                context.method_51430(field_22793, line, rx + 6, textY, 0xC8D8E2F1, false);
            }
            textY += lineH;
        }
        context.method_44380();

        if (totalH > rh) {
            // The thumb height is proportional to the visible share, with a minimum of 14 px. For
            // totalH 512 it is 256*256/512 = 128 px, and it travels over the other 128 px as
            // scrollOffset goes from 0 to maxScroll. The max(1, ...) avoids dividing by zero.
            int scrollBarH = Math.max(14, rh * rh / totalH);
            int scrollBarY = ry + (rh - scrollBarH) * scrollOffset / Math.max(1, maxScroll);
            int scrollBarX = rx + rw + SCROLLBAR_W + 4;
            context.method_25294(scrollBarX, scrollBarY, scrollBarX + SCROLLBAR_W, scrollBarY + scrollBarH, 0xAA405580);
        }

        input.method_47404(class_2561.method_43470(I18n.tr("screen.ai_admin_assistant.input.placeholder")));
        String promptLabel = I18n.tr("screen.ai_admin_assistant.input.label");
        context.method_51439(field_22793, class_2561.method_43470(promptLabel + " \u00BB")
                .method_27692(class_124.field_1060), px + 12, py + PANEL_H - INPUT_BOTTOM_MARGIN + 3, 0x66FF88, false);

        String bottomLeft = I18n.tr("screen.ai_admin_assistant.footer");
        context.method_51439(field_22793, class_2561.method_43470(bottomLeft)
                .method_27692(class_124.field_1063), px + 12, py + PANEL_H - 11, 0x33445566, false);
        String cmds = "\u00A77[" + commandCount + " cmd]";
        context.method_51439(field_22793, class_2561.method_43470(cmds),
                px + PANEL_W - 10 - field_22793.method_1727(cmds),
                py + PANEL_H - 11, 0x33445566, false);

        // Widgets are drawn after the panel so they sit on it, and the overlay is drawn after them
        // so it covers them.
        super.method_25394(context, mouseX, mouseY, delta);

        if (pendingResult != null) {
            drawPermissionOverlay(context, px, py);
        }
    }

    /**
     * Lists what Allow will run over a dimmed screen. The row count must be measured the same way
     * as the drawing loops below. The button geometry must match method_25402, which reads the
     * permissionPanelH saved here.
     */
    private void drawPermissionOverlay(class_332 context, int px, int py) {
        context.method_25296(0, 0, field_22789, field_22790,
                0x88000000, 0xAA000000);

        int panelW = 380;
        // The panel grows to show every wrapped row that Allow runs. One taller than the screen
        // puts its buttons off it, so nothing hidden can be allowed.
        int rows = 0;
        for (String c : pendingResult.command().split("\\r?\\n")) {
            if (!c.isBlank()) rows += field_22793.method_1728(class_2561.method_43470("\u2192 " + c), panelW - 20).size();
        }
        if (!pendingResult.systemCommand().isBlank()) rows += field_22793.method_1728(class_2561.method_43470("\u2192 [SYSTEM] " + pendingResult.systemCommand()), panelW - 20).size();
        for (AiHandler.FileOp file : pendingResult.files()) {
            rows += field_22793.method_1728(class_2561.method_43470("\u2192 [FILE] " + file.path()), panelW - 20).size();
        }
        // Allows 14 px per row plus 86 px: 30 above the rows for the title and 56 below for the
        // buttons. For example, 12 rows give 168+86 = 254; up to 9 rows keep the 220 px minimum.
        int panelH = permissionPanelH = Math.max(220, rows * 14 + 86);
        int panelX = (field_22789 - panelW) / 2;
        int panelY = (field_22790 - panelH) / 2;

        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0152030);
        context.method_25294(panelX, panelY, panelX + panelW, panelY + 1, 0xFF2D4055);
        context.method_25294(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF2D4055);
        context.method_25294(panelX, panelY, panelX + 1, panelY + panelH, 0xFF2D4055);
        context.method_25294(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF2D4055);

        context.method_51439(field_22793, class_2561.method_43470("\u26A0 " + I18n.tr("screen.ai_admin_assistant.permission.title"))
                .method_27695(class_124.field_1054, class_124.field_1067), panelX + 10, panelY + 8, 0xFFDD66, false);

        // Command lines split on \n or \r\n. Blank ones are skipped and long ones wrap.
        String[] cmds = pendingResult.command().split("\\r?\\n");
        int ty = panelY + 30;
        for (String c : cmds) {
            if (c.isBlank()) continue;
            if (ty > panelY + panelH - 70) break;
            for (class_5481 row : field_22793.method_1728(class_2561.method_43470("\u2192 " + c)
                    .method_27692(class_124.field_1080), panelW - 20)) {
                context.method_51430(field_22793, row, panelX + 10, ty, 0xAABBCC, false);
                ty += 14;
            }
        }

        if (!pendingResult.systemCommand().isBlank()) {
            for (class_5481 row : field_22793.method_1728(class_2561.method_43470("\u2192 [SYSTEM] " + pendingResult.systemCommand())
                    .method_27692(class_124.field_1054), panelW - 20)) {
                context.method_51430(field_22793, row, panelX + 10, ty, 0xFFDD66, false);
                ty += 14;
            }
        }

        for (AiHandler.FileOp file : pendingResult.files()) {
            if (ty > panelY + panelH - 70) break;
            for (class_5481 row : field_22793.method_1728(class_2561.method_43470("\u2192 [FILE] " + file.path())
                    .method_27692(class_124.field_1076), panelW - 20)) {
                context.method_51430(field_22793, row, panelX + 10, ty, 0xDD88FF, false);
                ty += 14;
            }
        }

        int btnW = 100;
        int btnH = 20;
        int btnY = panelY + panelH - 30;
        // Allow and Deny are each 100 px wide with a 10 px gap, centred on the panel.
        int allowX = panelX + panelW / 2 - btnW - 5;
        int denyX = panelX + panelW / 2 + 5;

        context.method_25294(allowX, btnY, allowX + btnW, btnY + btnH, 0xFF226622);
        context.method_51439(field_22793, class_2561.method_43470(
                        "\u2714 " + I18n.tr("screen.ai_admin_assistant.permission.allow"))
                .method_27695(class_124.field_1060, class_124.field_1067), allowX + 10, btnY + 4, 0x88FF88, false);

        context.method_25294(denyX, btnY, denyX + btnW, btnY + btnH, 0xFF662222);
        context.method_51439(field_22793, class_2561.method_43470(
                        "\u2716 " + I18n.tr("screen.ai_admin_assistant.permission.deny"))
                .method_27695(class_124.field_1061, class_124.field_1067), denyX + 10, btnY + 4, 0xFF8888, false);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        autoScroll = false;
        int px = (field_22789 - PANEL_W) / 2;
        int py = (field_22790 - PANEL_H) / 2;

        int mx = (int) click.comp_4798();
        int my = (int) click.comp_4799();
        if (pendingResult != null) {
            int panelW = 380;
            // Uses the height from the last drawn frame, so the hit boxes match what is on screen.
            int panelH = permissionPanelH;
            int panelX = (field_22789 - panelW) / 2;
            int panelY = (field_22790 - panelH) / 2;
            int btnW = 100;
            int btnH = 20;
            int btnY = panelY + panelH - 30;
            int allowX = panelX + panelW / 2 - btnW - 5;
            int denyX = panelX + panelW / 2 + 5;

            if (mx >= allowX && mx <= allowX + btnW && my >= btnY && my <= btnY + btnH) {
                AiHandler.AiResult exec = pendingResult;
                // Cleared before executing, so the overlay disappears and a further click cannot
                // reach this result again.
                pendingResult = null;
                AiHandler.executeResult(field_22787, exec);
                synchronized (historyLock) {
                    String[] cmds = exec.command().split("\\r?\\n");
                    for (String c : cmds) {
                        if (c.isBlank()) continue;
                        // Each trimmed, non-blank command line is echoed as the text
                        // AiHandler.describeCommand returns for it.
                        String desc = AiHandler.describeCommand(c.trim());
                        history.add("\u00A77  \u2192 \u00A7f" + desc);
                    }
                    if (!exec.systemCommand().isBlank()) {
                        history.add("\u00A77  \u2192 \u00A7e[SYSTEM] " + exec.systemCommand());
                    }
                    for (AiHandler.FileOp file : exec.files()) {
                        // Paths longer than 55 characters are cut; a 70-character path shows its
                        // first 55 characters followed by "..".
                        String label = file.path().length() > 55 ? file.path().substring(0, 55) + ".." : file.path();
                        history.add("\u00A77  \u2192 \u00A7d[FILE] " + label);
                    }
                }
                return true;
            }
            if (mx >= denyX && mx <= denyX + btnW && my >= btnY && my <= btnY + btnH) {
                pendingResult = null;
                synchronized (historyLock) {
                    history.add("\u00A78  " + I18n.tr("screen.ai_admin_assistant.permission.denied"));
                }
                return true;
            }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        int code = keyInput.comp_4795();
        int mods = keyInput.comp_4797();

        if (code == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        // Ctrl+L resets history to the same four-line banner used at startup.
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0 && code == GLFW.GLFW_KEY_L) {
            synchronized (historyLock) {
                history.clear();
                history.add("");
                history.add("  \u25A0 " + I18n.tr("screen.ai_admin_assistant.header"));
                history.add("  \u00A78" + I18n.tr("screen.ai_admin_assistant.output.default"));
                history.add("");
            }
            scrollOffset = 0;
            autoScroll = true;
            return true;
        }
        if (code == GLFW.GLFW_KEY_UP) {
            // commandHistoryIndex counts back from the newest entry, with 0 the newest and -1 the
            // empty input. On an empty command history it stays -1 and the input is left unchanged.
            commandHistoryIndex = Math.min(commandHistoryIndex + 1, commandHistory.size() - 1);
            if (commandHistoryIndex >= 0 && commandHistoryIndex < commandHistory.size()) {
                input.method_1852(commandHistory.get(commandHistory.size() - 1 - commandHistoryIndex));
            }
            return true;
        }
        if (code == GLFW.GLFW_KEY_DOWN) {
            commandHistoryIndex = Math.max(commandHistoryIndex - 1, -1);
            if (commandHistoryIndex < 0) input.method_1852(""); else if (commandHistoryIndex < commandHistory.size()) {
                input.method_1852(commandHistory.get(commandHistory.size() - 1 - commandHistoryIndex));
            }
            return true;
        }
        // Enter and keypad Enter both send and return true here instead of being passed to super.
        if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) { submit(); return true; }

        return super.method_25404(keyInput);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int px = (field_22789 - PANEL_W) / 2;
        int py = (field_22790 - PANEL_H) / 2;
        int rx = px + 10;
        int ry = py + OUTPUT_TOP;
        int rw = PANEL_W - 20;
        int rh = PANEL_H - OUTPUT_TOP - INPUT_H - 30;
        if (mouseX >= rx && mouseX <= rx + rw && mouseY >= ry && mouseY <= ry + rh) {
            // The hit area is the same 500 px wide box the frame draws. innerW here is 500-10-4-6
            // = 480, matching the 490-10 used when drawing. The maximum is only an estimate: each
            // entry counts as its pixel width / 480 rounded up (at least 1), so a 1000-px entry
            // counts 3 rows and an empty one 1. Drawing clamps the offset back to the real
            // maximum.
            scrollOffset = Math.max(0, scrollOffset - (int) (verticalAmount * 24));
            int maxScroll = Integer.MAX_VALUE;
            synchronized (historyLock) {
                int innerW = rw - 10 - SCROLLBAR_W - 6;
                int totalEst = 0;
                for (String line : history) {
                    totalEst += Math.max(1, (field_22793.method_27525(class_2561.method_43470(line)) + innerW - 1) / Math.max(1, innerW));
                }
                maxScroll = Math.max(0, totalEst * (field_22793.field_2000 + 2) - rh + 6);
            }
            // Reaching or passing the estimated end resumes auto-follow; any position above it
            // pauses auto-follow.
            autoScroll = scrollOffset >= maxScroll;
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Returns false when there is no client or player, or when the permission object is not a
     * class_12086. In those cases submit() refuses and the status line reports a missing
     * permission.
     */
    private boolean hasOpLevel(int minLevel) {
        if (field_22787 == null || field_22787.field_1724 == null) return false;
        class_12096 permissions = field_22787.field_1724.method_75004();
        if (permissions instanceof class_12086 leveled) {
            return leveled.method_75009().method_75026() >= minLevel;
        }
        return false;
    }


    /**
     * Saving the toggled language to the config keeps it in effect the next time method_25426
     * runs, since that method applies the config's language to I18n.
     */
    private void toggleLang() {
        I18n.toggleLang();
        ModConfig.get().language = I18n.getLanguage();
        ModConfig.save();
        method_41843();
    }

    /**
     * Only "cs_cz" shows CZ; every other language code shows EN.
     */
    private String getLangFlag() {
        return I18n.getLanguage().equals("cs_cz") ? "CZ" : "EN";
    }

    /**
     * The first press starts recording and the second press stops it. The future from
     * VoiceRecorder.startRecording delivers the audio; if the audio is null, the flow ends with no
     * further entry. Button and log changes made from callbacks are queued through
     * field_22787.execute. Presses are ignored while a request is loading.
     */
    private void toggleVoice() {
        if (loading || field_22787 == null) return;
        if (!recording) {
            recording = true;
            voiceButton.method_25355(class_2561.method_43470("\u25A0"));
            synchronized (historyLock) {
                history.add("\u00A78[Nahravam... / Recording...]");
            }
            autoScroll = true;
            VoiceRecorder.startRecording().thenAccept(audio -> {
                // The flag is cleared before the queued button reset, so the status line stops
                // showing recording as soon as the future completes.
                recording = false;
                if (field_22787 != null) field_22787.execute(() -> {
                    voiceButton.method_25355(class_2561.method_43470("\uD83C\uDFA4"));
                });
                if (audio != null) {
                    String text = "";
                    // The transcription is awaited inside the callback. A failure leaves text
                    // empty, so nothing is submitted, and shows its error.
                    try { text = AiHandler.transcribeVoice(audio).get(); } catch (Exception e) {
                        if (field_22787 != null) field_22787.execute(() -> {
                            synchronized (historyLock) {
                                history.add("\u00A7c\u2716 " + e.getMessage());
                            }
                        });
                    }
                    if (!text.isBlank()) {
                        String result = text;
                        // The "→ result" line goes in before submit(), so it reads before the
                        // "> result" and sending lines that submit() appends.
                        if (field_22787 != null) field_22787.execute(() -> {
                            synchronized (historyLock) {
                                history.add("\u00A77  \u2192 \u00A7f" + result);
                            }
                            input.method_1852(result);
                            submit();
                        });
                    }
                }
            }).exceptionally(ex -> {
                recording = false;
                if (field_22787 != null) field_22787.execute(() -> {
                    voiceButton.method_25355(class_2561.method_43470("\uD83C\uDFA4"));
                    synchronized (historyLock) {
                        history.add("\u00A7c\u2716 " + ex.getMessage());
                    }
                });
                return null;
            });
        } else {
            // Stopping only signals the recorder; the callback registered on startRecording
            // handles the resulting audio.
            recording = false;
            voiceButton.method_25355(class_2561.method_43470("\uD83C\uDFA4"));
            synchronized (historyLock) {
                history.add("\u00A78[Prepisuji... / Transcribing...]");
            }
            VoiceRecorder.stopRecording();
        }
    }


    /**
     * Guards run in order. A busy screen or a missing player returns silently, a missing
     * permission or key logs an error, and blank input returns silently. After the guards pass,
     * the prompt is logged and kept for recall, and the input is cleared and disabled until the
     * reply callback re-enables it.
     */
    private void submit() {
        if (loading || field_22787 == null || field_22787.field_1724 == null) return;
        if (!hasOpLevel(2)) {
            synchronized (historyLock) {
                history.add("\u00A7c\u2716 " + I18n.tr("screen.ai_admin_assistant.error.permission"));
            }
            autoScroll = true;
            return;
        }
        String text = input.method_1882();
        if (text == null || text.isBlank()) return;

        ModConfig.Data cfg = ModConfig.get();
        if (cfg.apiKey == null || cfg.apiKey.isBlank()) {
            synchronized (historyLock) {
                history.add("\u00A7c\u2716 " + I18n.tr("screen.ai_admin_assistant.error.nokey"));
            }
            autoScroll = true;
            return;
        }

        synchronized (historyLock) {
            history.add("\u00A7e> \u00A7f" + text);
        }
        commandHistory.add(text);
        while (commandHistory.size() > MAX_COMMAND_HISTORY) commandHistory.remove(0);
        // Recall restarts from the newest prompt after each send.
        commandHistoryIndex = -1;
        commandCount++;
        input.method_1852("");
        loading = true;
        // Kept in a local variable so the reply callback can remove this exact text.
        String sending = "\u00A78" + I18n.tr("screen.ai_admin_assistant.status.sending");
        synchronized (historyLock) {
            history.add(sending);
        }
        input.method_1888(false);
        autoScroll = true;

        AiHandler.request(field_22787, text, I18n.getLanguage()).thenAccept(result -> {
            if (field_22787 != null) field_22787.execute(() -> {
                loading = false;
                input.method_1888(true);
                synchronized (historyLock) {
                    // Removes the sending line from submit, even when other entries came after it.
                    if (!history.isEmpty()) history.remove(sending);
                    String msg = result.message();
                    // Any message containing "error" or "Error" is shown in red with a cross, not
                    // only messages starting with "AI error:".
                    if (msg.startsWith("AI error:") || msg.contains("error") || msg.contains("Error")) {
                        history.add("\u00A7c\u2716 " + msg);
                    } else {
                        history.add("\u00A7aSentic> \u00A7f" + msg);
                    }
                }
                autoScroll = true;

                String cmd = result.command();
                String sysCmd = result.systemCommand();
                // Only results carrying a command, a system command or file operations wait for
                // approval; plain replies are just printed.
                if ((cmd != null && !cmd.isBlank()) || (sysCmd != null && !sysCmd.isBlank()) || !result.files().isEmpty()) {
                    pendingResult = result;
                }
            });
        });
    }

    /**
     * Standard HSL-to-0xFFRRGGBB conversion with h, s and l in 0..1. For the title bar (s 0.4, l
     * 0.15), q = 0.15*1.4 = 0.21 and p = 0.09, so each channel stays between 22 and 53. At h = 0,
     * red takes q (53) and green takes p (22), giving a dark red.
     */
    private static int hslToRgb(float h, float s, float l) {
        float r, g, b;
        if (s == 0) { r = g = b = l; } else {
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            r = hueToRgb(p, q, h + 1f / 3f);
            g = hueToRgb(p, q, h);
            b = hueToRgb(p, q, h - 1f / 3f);
        }
        return 0xFF000000 | ((int)(r * 255) << 16) | ((int)(g * 255) << 8) | (int)(b * 255);
    }

    /**
     * Wraps t into 0..1, then follows a piecewise ramp: rising from p over the first sixth, flat
     * at q until one half, falling back until two thirds, and p after that.
     */
    private static float hueToRgb(float p, float q, float t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1f / 6f) return p + (q - p) * 6 * t;
        if (t < 1f / 2f) return q;
        if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6;
        return p;
    }
}
