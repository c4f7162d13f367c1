// Stand-in for Minecraft's DeltaTracker: the frame's partial tick (always whole ticks here).
package net.minecraft.client;

/** Frame timing handed to HUD layers. */
public final class DeltaTracker {
    public static final DeltaTracker ONE = new DeltaTracker();

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 1.0f;
    }
}
