// Stand-in for Minecraft's Style: bold and colour of a text.
package net.minecraft.network.chat;

/** Text style; drawing is recorded as plain text, so nothing keeps it. */
public final class Style {
    public Style withBold(Boolean bold) {
        return this;
    }

    public Style withColor(int color) {
        return this;
    }
}
