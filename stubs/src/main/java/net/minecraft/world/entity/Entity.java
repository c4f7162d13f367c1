// Stand-in for Minecraft's Entity: an id, a name, a position and a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Something in a level. */
public abstract class Entity {
    private final UUID uuid;
    private final String name;
    private Level level;
    private double x;
    private double y;
    private double z;

    protected Entity(UUID uuid, String name, Level level) {
        this.uuid = uuid;
        this.name = name;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Only stores the coordinates, where Minecraft's setPos also moves the entity's bounding box
     * to the new position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
