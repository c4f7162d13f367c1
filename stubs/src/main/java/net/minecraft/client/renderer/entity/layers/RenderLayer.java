// Stand-in for Minecraft's RenderLayer: something drawn on top of an entity's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;

/** A layer of an entity renderer. */
public abstract class RenderLayer<S, M> {
    protected RenderLayer(RenderLayerParent<S, M> renderer) {
    }

    public abstract void submit(PoseStack poseStack, SubmitNodeCollector nodes, int packedLight, S state, float yRot, float xRot);
}
