// Stand-in for Minecraft's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound event played once or looped. */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;

    /**
     * Keeps only the id; Minecraft also stores volume, pitch, position, looping.
     */
    public SimpleSoundInstance(Identifier id, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, SoundInstance.Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        this.id = id;
    }

    @Override
    public Identifier getIdentifier() {
        return id;
    }
}
