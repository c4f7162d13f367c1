// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A player, on either side. */
public abstract class Player extends Entity {
    protected Player(UUID uuid, String name, Level level) {
        super(uuid, name, level);
    }
}
