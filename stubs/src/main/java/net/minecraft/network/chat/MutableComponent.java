// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

/** Literal text, or a translation key with arguments resolved through {@link Language}. */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) return literal;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return Language.getInstance().format(key, shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}
