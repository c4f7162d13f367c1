// Stand-in for Minecraft's AbstractSliderButton: a slider over [0, 1].
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider; a click sets the value from the click position across its width. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        double clamped = Math.max(0, Math.min(1, (mouseX - x) / width));
        if (clamped != value) {
            value = clamped;
            applyValue();
        }
        updateMessage();
    }

    @Override
    public String describe() {
        return getMessage().getString() + " [slider " + String.format("%.2f", value) + "]";
    }
}
