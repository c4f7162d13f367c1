// Stand-in for Minecraft's AbstractTexture.
package net.minecraft.client.renderer.texture;

/** A texture on the GPU (here: in memory). */
public abstract class AbstractTexture {
}
