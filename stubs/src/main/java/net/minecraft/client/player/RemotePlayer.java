// Stand-in for Minecraft's RemotePlayer: another player the client sees.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(UUID uuid, String name, ClientLevel level) {
        super(uuid, name, level);
    }
}
