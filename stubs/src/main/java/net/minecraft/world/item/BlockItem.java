// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item for a block. */
public class BlockItem extends Item {
    public BlockItem(Block block, Properties properties) {
        super(properties);
    }
}
