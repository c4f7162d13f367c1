// Stand-in for Minecraft's Blocks: only air, which stands wherever nothing was placed.
package net.minecraft.world.level.block;

/** Vanilla blocks. */
public final class Blocks {
    public static final Block AIR = new Block(Block.Properties.of());
}
