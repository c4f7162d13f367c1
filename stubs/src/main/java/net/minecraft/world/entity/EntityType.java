// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

/** A kind of entity. */
public final class EntityType<T> {
    public static final EntityType<Entity> PLAYER = new EntityType<>();
}
