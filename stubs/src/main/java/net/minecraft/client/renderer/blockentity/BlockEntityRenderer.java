// Stand-in for Minecraft's BlockEntityRenderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws a block entity; the pose starts at the block's corner. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    void submit(T blockEntity, PoseStack poseStack, SubmitNodeCollector nodes);
}
