// Stand-in for Minecraft's Blocks: the vanilla blocks the host needs.
package net.minecraft.world.level.block;

/** Vanilla blocks. */
public final class Blocks {
    public static final Block AIR = new Block(Block.Properties.of());
    public static final Block STONE = new Block(Block.Properties.of());

    private Blocks() {}
}
