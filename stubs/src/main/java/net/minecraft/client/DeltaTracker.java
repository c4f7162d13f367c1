// Stand-in for Minecraft's DeltaTracker: the frame timing handed to HUD layers.
package net.minecraft.client;

/** Whole ticks only: the host draws once per tick. */
public final class DeltaTracker {
    public static final DeltaTracker ONE = new DeltaTracker();
}
