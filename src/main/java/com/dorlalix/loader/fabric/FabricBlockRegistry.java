/*
 * Registers the display block, its item and its block entity type in the built-in registries, and
 * stores each result in DisplayBlockRegistration's static fields for the rest of the mod to read.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.block.DisplayBlockRegistration;
import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Registers the display block + item + block entity via Fabric APIs. */
public final class FabricBlockRegistry {

    private FabricBlockRegistry() {}

    public static void register() {
        // DISPLAY_BLOCK is set right after the first registration, so a repeat call returns here
        // instead of registering the same keys again.
        if (DisplayBlockRegistration.DISPLAY_BLOCK != null) {
            return; // already registered
        }
        Block block = Registry.register(
            BuiltInRegistries.BLOCK,
            DisplayBlockRegistration.DISPLAY_BLOCK_KEY,
            DisplayBlockRegistration.createBlock()
        );
        // Stored before the next steps because the item and block entity type are both built from
        // this registered block instance.
        DisplayBlockRegistration.DISPLAY_BLOCK = block;

        Item item = Registry.register(
            BuiltInRegistries.ITEM,
            DisplayBlockRegistration.DISPLAY_ITEM_KEY,
            DisplayBlockRegistration.createBlockItem(block)
        );
        DisplayBlockRegistration.DISPLAY_BLOCK_ITEM = item;

        BlockEntityType<DisplayBlockEntity> type = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_block"),
            FabricBlockEntityTypeBuilder.create(DisplayBlockEntity::new, block).build()
        );
        DisplayBlockRegistration.DISPLAY_BLOCK_ENTITY = type;
    }
}
