// Stand-in for Fabric API's KeyMappingHelper: registered keys can be pressed from the host.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

/** Adds key mappings to the controls. */
public final class KeyMappingHelper {
    private static final Map<String, KeyMapping> KEYS = new LinkedHashMap<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        if (KEYS.putIfAbsent(key.getName(), key) != null) {
            throw new IllegalArgumentException("Duplicate key mapping " + key.getName());
        }
        return key;
    }

    /** The registered key with this translation key, or null. */
    public static KeyMapping find(String name) {
        return KEYS.get(name);
    }
}
