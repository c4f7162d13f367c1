package com.dorlalix.block;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Ids and factories of the display block. The loader's registry class registers them and fills
 * the three fields, which stay null until then.
 */
public final class DisplayBlockRegistration {
    public static final Identifier DISPLAY_BLOCK_KEY = DorlaLixVersionAdapter.INSTANCE.createId("dorlalix", "display_block");
    public static final Identifier DISPLAY_ITEM_KEY = DISPLAY_BLOCK_KEY;

    public static Block DISPLAY_BLOCK;
    public static Item DISPLAY_BLOCK_ITEM;
    public static BlockEntityType<DisplayBlockEntity> DISPLAY_BLOCK_ENTITY;

    private DisplayBlockRegistration() {}

    public static Block createBlock() {
        return new DisplayBlock(Block.Properties.of());
    }

    public static Item createBlockItem(Block block) {
        return new BlockItem(block, new Item.Properties());
    }
}
