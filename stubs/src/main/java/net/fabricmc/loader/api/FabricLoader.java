// Stand-in for Fabric Loader: reads fabric.mod.json from the class path and runs the entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The loader: the config directory, loaded mod ids and their entrypoints. */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> modIds = new LinkedHashSet<>();
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        // Other mods a run pretends to have, e.g. -Dstandin.mods=iris,essential
        for (String extra : System.getProperty("standin.mods", "").split(",")) {
            if (!extra.isBlank()) modIds.add(extra.trim());
        }
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.add(mod);
                    modIds.add(mod.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
    }

    /** Called once per JVM by the host before any mod code runs. */
    public static FabricLoader init(Path gameDir) {
        if (instance != null) throw new IllegalStateException("Loader already started");
        instance = new FabricLoader(gameDir);
        return instance;
    }

    /**
     * Null until init runs, whereas Fabric's loader is always available to mods.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }

    public Set<String> getModIds() {
        return modIds;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            // Each entry is taken as a plain class name and built with its no-argument
            // constructor; Fabric also accepts object entries with a language adapter and
            // Class::member references.
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name, e);
                }
            }
        }
        return out;
    }
}
