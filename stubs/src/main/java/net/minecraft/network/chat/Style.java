// Stand-in for Minecraft's Style: bold and colour of a text.
package net.minecraft.network.chat;

/** Text style; only what the mod sets. */
public record Style(boolean bold, Integer color) {
    public static final Style EMPTY = new Style(false, null);

    public Style withBold(Boolean bold) {
        return new Style(Boolean.TRUE.equals(bold), color);
    }

    public Style withColor(int color) {
        return new Style(bold, color);
    }
}
