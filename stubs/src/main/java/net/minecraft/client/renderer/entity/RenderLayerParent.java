// Stand-in for Minecraft's RenderLayerParent: a renderer that layers draw on.
package net.minecraft.client.renderer.entity;

/** A renderer with a model (none is modelled here). */
public interface RenderLayerParent<S, M> {
}
