// Stand-in for Minecraft's SoundSource: the volume channel of a sound.
package net.minecraft.sounds;

/** Volume channels. */
public enum SoundSource { MASTER }
