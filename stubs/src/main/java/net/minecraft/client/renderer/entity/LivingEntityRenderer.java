// Stand-in for Minecraft's LivingEntityRenderer: the layers drawn on an entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** Draws an entity by running its layers. */
public abstract class LivingEntityRenderer<T, S, M> implements RenderLayerParent<S, M> {
    private final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public void addLayer(RenderLayer<S, M> layer) {
        layers.add(layer);
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector nodes) {
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, nodes, 0xF000F0, state, 0f, 0f);
        }
    }
}
