// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

/** A random number source (sounds here take none from it). */
public final class RandomSource {
    public static RandomSource create() {
        return new RandomSource();
    }
}
