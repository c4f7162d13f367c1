// Stand-in for Minecraft's LocalPlayer: the player at the keyboard.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

/** The local player. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(UUID uuid, String name, ClientLevel level) {
        super(uuid, name, level);
    }
}
