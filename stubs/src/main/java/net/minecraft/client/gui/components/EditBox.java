// Stand-in for Minecraft's EditBox: a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A text field; typed text goes in while it has the focus. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * This always appends at the end, while the game's box inserts at the cursor and replaces any
     * selection.
     */
    public void insertText(String text) {
        setValue(value + text);
    }

    @Override
    public String describe() {
        String shown = value.isEmpty() && hint != null ? "(" + hint.getString() + ")" : value;
        return getMessage().getString() + " [edit box: " + shown + "]";
    }
}
