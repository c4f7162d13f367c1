// Stand-in for Minecraft's Language: the en_us translations of every mod on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Translation table read from assets/MODID/lang/en_us.json of each mod. */
public final class Language {
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String id : FabricLoader.getInstance().getModIds()) {
                InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + id + "/lang/en_us.json");
                if (in == null) continue;
                try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(e -> instance.entries.put(e.getKey(), e.getValue().getAsString()));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Could not read the language file of " + id, e);
                }
            }
        }
        return instance;
    }

    /** The translation with its %s arguments filled in, or the key itself when it has none. */
    public String format(String key, Object... args) {
        String pattern = entries.get(key);
        if (pattern == null) return key;
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
