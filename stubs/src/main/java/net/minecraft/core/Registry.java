// Stand-in for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** An id-to-value table. */
public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        return value;
    }

    public T getValue(Identifier id) {
        return byId.get(id);
    }
}
