// Stand-in for Minecraft's chat: lines are printed and kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The chat box. */
public class ChatComponent {
    private final List<String> lines = new ArrayList<>();

    public void addMessage(Component message) {
        lines.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }

    public List<String> lines() {
        return lines;
    }
}
