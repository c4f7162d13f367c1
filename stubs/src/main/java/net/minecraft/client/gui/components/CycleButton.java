// Stand-in for Minecraft's CycleButton: a button that steps through values, shown as "Label: value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Cycles through a fixed list of values on each click. */
public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, Builder<T> builder, OnValueChange<T> onChange) {
        super(x, y, width, height, Component.empty());
        this.label = label;
        this.values = builder.values;
        this.toText = builder.toText;
        this.onChange = onChange;
        setValue(builder.initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText, T initial) {
        return new Builder<>(toText, initial);
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF"), initial).withValues(true, false);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        setMessage(Component.literal(label.getString() + ": " + toText.apply(value).getString()));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // This only ever steps forward, while the game's button steps back when shift is held. A
        // value missing from the list gives an index of -1 here, so the first value comes next.
        int next = (values.indexOf(value) + 1) % values.size();
        setValue(values.get(next));
        onChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final T initial;
        private List<T> values = List.of();

        Builder(Function<T, Component> toText, T initial) {
            this.toText = toText;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        /**
         * Nothing checks here that any values were given, so an empty list fails only on the first
         * click, with an ArithmeticException from the modulo. The game's builder throws as soon as
         * the button is created.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, width, height, label, this, onChange);
        }
    }
}
