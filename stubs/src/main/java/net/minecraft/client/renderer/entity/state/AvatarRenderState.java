// Stand-in for Minecraft's AvatarRenderState: what is known about a player when it is drawn.
package net.minecraft.client.renderer.entity.state;

import java.util.UUID;

/** A player's draw state for one frame. */
public class AvatarRenderState {
    public UUID uuid;
    public double distanceToCameraSq;
}
