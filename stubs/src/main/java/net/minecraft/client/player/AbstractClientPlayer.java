// Stand-in for Minecraft's AbstractClientPlayer: a player in the client's level.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** A player the client draws. */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(UUID uuid, String name, ClientLevel level) {
        super(uuid, name, level);
    }
}
