// Stand-in for Fabric API's KeyMappingHelper: registered keys can be pressed from the host.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

/** Adds key mappings to the controls. */
public final class KeyMappingHelper {
    private static final Map<String, KeyMapping> KEYS = new HashMap<>();

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        KEYS.put(key.getName(), key);
        return key;
    }

    public static KeyMapping find(String name) {
        return KEYS.get(name);
    }
}
