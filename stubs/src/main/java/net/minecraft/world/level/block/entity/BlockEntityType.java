// Stand-in for Minecraft's BlockEntityType.
package net.minecraft.world.level.block.entity;

/** A kind of block entity; it keys the block entity renderers. */
public final class BlockEntityType<T extends BlockEntity> {
}
