// Stand-in for Minecraft's ClientLevel: the client's copy of the level, with the players it sees.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;

/** The level as the client knows it. */
public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    public List<AbstractClientPlayer> players() {
        return players;
    }
}
