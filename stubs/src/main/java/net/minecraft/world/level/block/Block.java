// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of block. */
public class Block {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Block settings; none are read here. */
    public static class Properties {
        public static Properties of() {
            return new Properties();
        }
    }
}
