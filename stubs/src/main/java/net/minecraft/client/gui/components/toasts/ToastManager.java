// Stand-in for Minecraft's ToastManager: toasts are printed and kept.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/** The pop-ups in the top right corner. */
public class ToastManager {
    private final List<String> shown = new ArrayList<>();

    void show(String text) {
        shown.add(text);
        System.out.println("[toast] " + text);
    }

    public List<String> shown() {
        return shown;
    }
}
