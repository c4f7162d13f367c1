// Stand-in for Minecraft's SoundManager: plays nothing; checks the event exists and prints it.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/** Keeps the set of playing sounds. A sound event missing from its sounds.json is refused, as the game logs it. */
public class SoundManager {
    private final Set<SoundInstance> active = new LinkedHashSet<>();

    public void play(SoundInstance sound) {
        Identifier id = sound.getIdentifier();
        if (!isDefined(id)) {
            System.out.println("[sound] unable to play unknown sound " + id);
            return;
        }
        active.add(sound);
        System.out.println("[sound] play " + id);
    }

    public void stop(SoundInstance sound) {
        if (active.remove(sound)) System.out.println("[sound] stop " + sound.getIdentifier());
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    private static boolean isDefined(Identifier id) {
        InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + id.namespace() + "/sounds.json");
        if (in == null) return false;
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().has(id.path());
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
