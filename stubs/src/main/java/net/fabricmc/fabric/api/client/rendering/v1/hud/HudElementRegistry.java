// Stand-in for Fabric API's HudElementRegistry: HUD layers in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** The HUD layers, first to last; vanilla layers sit between the ones added first and last. */
public final class HudElementRegistry {
    private static final List<HudElement> FIRST = new ArrayList<>();
    private static final List<HudElement> LAST = new ArrayList<>();

    private HudElementRegistry() {}

    public static void addFirst(Identifier id, HudElement element) {
        FIRST.add(0, element);
    }

    public static void addLast(Identifier id, HudElement element) {
        LAST.add(element);
    }

    public static List<HudElement> inOrder() {
        List<HudElement> all = new ArrayList<>(FIRST);
        all.addAll(LAST);
        return all;
    }
}
