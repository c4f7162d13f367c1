// Stand-in for Minecraft's BlockState: a block (no properties are needed here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** The state of a placed block. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
