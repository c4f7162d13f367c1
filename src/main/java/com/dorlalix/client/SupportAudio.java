package com.dorlalix.client;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Plays the looping DorlaLix support theme and stops it on request.
 *
 * <p>The sound event is {@code dorlalix:support_theme}; looping is
 * handled by the sound engine.</p>
 */
public final class SupportAudio {

    private static SoundInstance activeInstance = null;
    private static Identifier cachedId = null;

    private SupportAudio() {}

    /**
     * Start the looped support theme, unless it is already playing.
     *
     * <p>Volume is fixed at 0.6 on the master channel. Pitch 1.0, no
     * attenuation. The instance is played through the regular
     * SoundManager.</p>
     */
    public static void play() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;

        // Already playing — leave it alone so the loop doesn't reset.
        if (activeInstance != null && mc.getSoundManager().isActive(activeInstance)) {
            return;
        }

        // The identifier is created once and reused on later plays.
        if (cachedId == null) {
            cachedId = DorlaLixVersionAdapter.INSTANCE.createId("dorlalix", "support_theme");
        }

        SimpleSoundInstance instance = new SimpleSoundInstance(
                cachedId,
                SoundSource.MASTER,
                0.6f,                       // volume
                1.0f,                       // pitch — original
                RandomSource.create(),
                true,                       // looping = true
                0,                          // delay
                SoundInstance.Attenuation.NONE,
                0.0, 0.0, 0.0,
                true                        // relative = true → positioned at own camera, no panning
        );

        mc.getSoundManager().play(instance);
        // Recorded only after play() has been handed the instance, so stop() targets the most
        // recently started loop.
        activeInstance = instance;
    }

    /**
     * Stop the loop. Safe to call when nothing is playing — no-op in
     * that case. Subsequent {@link #play()} calls start fresh.
     */
    public static void stop() {
        // With no recorded instance there is nothing to stop.
        if (activeInstance == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.getSoundManager().stop(activeInstance);
        }
        // Cleared even when no client instance exists, so the next play() always builds a new
        // instance.
        activeInstance = null;
    }
}
