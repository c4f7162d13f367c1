// Stand-in for Minecraft's Gui: the open screen and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** In-game interface: which screen is open, and chat. */
public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the open screen and opens the given one (null: back to the game). */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) next.init(minecraft, WIDTH, HEIGHT);
    }
}
