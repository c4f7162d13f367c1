// Stand-in for Minecraft's SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound being played. */
public interface SoundInstance {
    Identifier getIdentifier();

    enum Attenuation { NONE }
}
