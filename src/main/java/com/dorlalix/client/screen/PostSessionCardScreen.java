/*
 * Shows a centred card after a session ends, with the rounded session length in its title and two
 * buttons: one opens the support screen, one goes back. init works out the panel rectangle and
 * places the buttons. extractBackground reuses that stored rectangle to paint the gradient panel,
 * its bevelled border, the title and the wrapped body text. formatDuration turns the millisecond
 * length into the readable phrase used in the title.
 */
package com.dorlalix.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Card shown after a streaming session ends, offering a way to the support screen.
 */
public class PostSessionCardScreen extends DorlaLixScreen {
    private static final int PANEL_PADDING = 16;
    private static final int LINE_HEIGHT = 12;
    private static final int TITLE_COLOR = 0xFFFFD700;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int GRADIENT_TOP = 0xD0080808;
    private static final int GRADIENT_BOTTOM = 0xC0181818;
    private static final int BORDER_LIGHT = 0xFF606060;
    private static final int BORDER_DARK = 0xFF202020;
    private static final int BORDER_INNER = 0xFF505050;

    private final Screen parent;
    /**
     * Used only to build the title text and is never updated. The panel fields are set in init,
     * which must run before the background is drawn.
     */
    private final long sessionDurationMs;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public PostSessionCardScreen(Screen parent, long sessionDurationMs) {
        super(Component.translatable("dorlalix.support.title"));
        this.parent = parent;
        this.sessionDurationMs = sessionDurationMs;
    }

    @Override
    protected void init() {
        // The panel is capped at 380x150 and keeps at least a 20 px margin on each side. For
        // example, a 300 px wide screen gives width 260 and left 20.
        this.panelWidth = Math.min(380, this.width - 40);
        this.panelHeight = Math.min(150, this.height - 40);
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;

        int buttonRowY = this.panelTop + this.panelHeight - 28;

        Component supportLabel = Component.translatable("dorlalix.support.postsession.support")
                .withStyle(s -> s.withBold(true));
        Component laterLabel = Component.translatable("dorlalix.support.postsession.later");

        int bx = this.panelLeft + PANEL_PADDING;

        // The support screen gets this card's parent, not the card, so the card is skipped on the
        // way back. Each button is its label's width plus 18, with a 6 px gap before the next.
        this.addRenderableWidget(Button.builder(supportLabel, btn ->
                        this.minecraft.gui.setScreen(new SupportScreen(this.parent)))
                .bounds(bx, buttonRowY, this.font.width(supportLabel) + 18, 20)
                .build());
        bx += this.font.width(supportLabel) + 18 + 6;
        this.addRenderableWidget(Button.builder(laterLabel, btn ->
                        this.minecraft.gui.setScreen(this.parent))
                .bounds(bx, buttonRowY, this.font.width(laterLabel) + 18, 20)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);

        graphics.fillGradient(this.panelLeft, this.panelTop,
                this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight,
                GRADIENT_TOP, GRADIENT_BOTTOM);

        // Draws a bevel: light top and left edges, dark bottom and right edges, and one more inner
        // line one pixel inside the top-left corner.
        graphics.horizontalLine(this.panelLeft, this.panelLeft + this.panelWidth - 1, this.panelTop, BORDER_LIGHT);
        graphics.verticalLine(this.panelLeft, this.panelTop, this.panelTop + this.panelHeight - 1, BORDER_LIGHT);
        graphics.horizontalLine(this.panelLeft, this.panelLeft + this.panelWidth - 1, this.panelTop + this.panelHeight - 1, BORDER_DARK);
        graphics.verticalLine(this.panelLeft + this.panelWidth - 1, this.panelTop, this.panelTop + this.panelHeight - 1, BORDER_DARK);
        graphics.horizontalLine(this.panelLeft + 1, this.panelLeft + this.panelWidth - 2, this.panelTop + 1, BORDER_INNER);
        graphics.verticalLine(this.panelLeft + 1, this.panelTop + 1, this.panelTop + this.panelHeight - 2, BORDER_INNER);

        int tx = this.panelLeft + PANEL_PADDING;
        int maxWidth = this.panelWidth - PANEL_PADDING * 2;

        int y = this.panelTop + PANEL_PADDING;

        Component title = Component.translatable("dorlalix.support.postsession.title",
                formatDuration(this.sessionDurationMs))
                .withStyle(s -> s.withColor(TITLE_COLOR).withBold(true));
        graphics.text(this.font, title, tx, y, TITLE_COLOR, false);
        // The title line takes 12 px plus 8 px of spacing, so the body starts 20 px below it.
        y += LINE_HEIGHT + 8;

        Component body = Component.translatable("dorlalix.support.postsession.body")
                .withStyle(s -> s.withColor(TEXT_COLOR));
        // The body wraps to the panel width minus 16 px of padding on each side, and each wrapped
        // line moves down 12 px.
        List<FormattedCharSequence> lines = this.font.split(body, maxWidth);
        for (FormattedCharSequence fcs : lines) {
            graphics.text(this.font, fcs, tx, y, TEXT_COLOR, false);
            y += LINE_HEIGHT;
        }
    }

    /**
     * Rounds to the nearest minute with a floor of 5. For example, 90,000 ms is 1.5, rounds to 2
     * and is raised to "5 minutes". 3,690,000 ms gives 62, so "1 hour and 2 minutes". 7,200,000 ms
     * gives 120, so just "2 hours".
     */
    static String formatDuration(long ms) {
        long totalMinutes = Math.round(ms / 60000.0);
        if (totalMinutes < 5) totalMinutes = 5;
        if (totalMinutes < 60) {
            return totalMinutes + " minutes";
        }
        long hours = totalMinutes / 60;
        long mins = totalMinutes % 60;
        String h = hours == 1 ? "1 hour" : hours + " hours";
        if (mins == 0) return h;
        return h + " and " + mins + " minutes";
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
