// Stand-in for Fabric API's HudElementRegistry: HUD layers in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** The HUD layers, first to last; vanilla layers sit between the ones added first and last. */
public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    public static void addFirst(Identifier id, HudElement element) {
        ELEMENTS.add(0, element);
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    public static List<HudElement> inOrder() {
        return ELEMENTS;
    }
}
