/*
 * Builds the HUD panel's text lines anew each frame: a LIVE line with the viewer count while
 * streaming, then a heading and the names of visible streamers in sorted order. It draws a
 * translucent background sized to the widest line, then an update pill below the last line when
 * UpdateState reports an outdated client.
 */
package com.dorlalix.client.render;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.update.UpdateState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** HUD panel: LIVE with the viewer count while streaming, the streamers in sight, and an update pill when outdated. */
public final class StreamIndicatorOverlay {
    private static final int LIVE_RED = 0xFFFF4040;
    private static final int TEXT = 0xFFE0E0E0;
    private static final int BACKGROUND = 0x80000000;
    private static final int PILL = 0xFFFFD040;

    private StreamIndicatorOverlay() {}

    public static void render(GuiGraphicsExtractor graphics) {
        List<String> lines = new ArrayList<>();
        if (DorlaLixClientState.isStreaming()) {
            int viewers = DorlaLixClientState.getViewers().size();
            // One viewer reads "1 viewer"; zero or more than one takes the plural.
            lines.add("\u25CF LIVE \u00B7 " + viewers + (viewers == 1 ? " viewer" : " viewers"));
        }
        if (DorlaLixClientState.getVisibleStreamerCount() > 0) {
            lines.add("Streaming nearby:");
            DorlaLixClientState.getVisibleStreamers().values().stream().sorted().forEach(n -> lines.add("  " + n));
        }
        var font = Minecraft.getInstance().font;
        // With no lines the width is 0, and fill still draws a 6 by 4 pixel box at the corner.
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        graphics.fill(2, 2, 8 + width, 6 + lines.size() * font.lineHeight, BACKGROUND);
        int y = 5;
        for (String line : lines) {
            // Only the LIVE line starts with the dot, so it alone is drawn red.
            int color = line.startsWith("\u25CF") ? LIVE_RED : TEXT;
            graphics.text(font, Component.literal(line), 5, y, color, true);
            y += font.lineHeight;
        }
        if (UpdateState.isOutdated()) {
            String pill = "Update available: " + UpdateState.getLatestVersion();
            // y has already moved past the last line, so the pill sits 4 pixels below the panel.
            graphics.fill(2, y + 4, 8 + font.width(pill), y + 8 + font.lineHeight, BACKGROUND);
            graphics.text(font, Component.literal(pill), 5, y + 7, PILL, true);
        }
    }
}
