// Stand-in for Minecraft's Component: a piece of text, literal or translated through the language files.
package net.minecraft.network.chat;

/** Text shown to the player. */
public interface Component {

    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
