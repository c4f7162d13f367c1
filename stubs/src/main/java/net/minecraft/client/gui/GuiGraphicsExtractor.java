// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen or HUD layer draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** 2D drawing; each call is recorded as a line of text instead of being rendered. */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public List<String> texts() {
        return texts;
    }

    public List<String> calls() {
        return calls;
    }

    // Like the game, text whose colour has zero alpha is not drawn.
    private void text(String text, int x, int y, int color) {
        if (color >>> 24 == 0) return;
        texts.add(text);
        calls.add("text \"" + text + "\" at " + x + "," + y);
    }

    /**
     * The font and the shadow flag are ignored here and only the text and position are recorded,
     * whereas the game draws the string with that font and adds a drop shadow when shadow is true.
     */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(text.text(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(text.getString(), x - font.width(text) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        calls.add("fill " + x1 + "," + y1 + " to " + x2 + "," + y2 + String.format(" #%08X", color));
    }

    /**
     * Both colours are ignored here and only the corners are recorded, whereas the game fills the
     * area with a vertical blend from colorTop to colorBottom.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        calls.add("gradient " + x1 + "," + y1 + " to " + x2 + "," + y2);
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
        fill(x1, y, x2 + 1, y + 1, color);
    }

    public void verticalLine(int x, int y1, int y2, int color) {
        fill(x, y1 + 1, x + 1, y2, color);
    }

    public void blit(Identifier texture, int x, int y, int width, int height) {
        calls.add("blit " + texture + " at " + x + "," + y + " size " + width + "x" + height);
    }
}
