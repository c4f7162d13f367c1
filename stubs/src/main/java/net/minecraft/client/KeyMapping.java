// Stand-in for Minecraft's KeyMapping: a key the player presses; the host presses it from stdin.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

/** A bindable key with queued clicks and a held state. */
public class KeyMapping {
    private final String name;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    /** The key goes down (one click) or up. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
