// Stand-in for Minecraft's EntityRendererProvider.
package net.minecraft.client.renderer.entity;

/** Creates entity renderers. */
public interface EntityRendererProvider {
    /** Shared renderer resources (none here). */
    class Context {
    }
}
