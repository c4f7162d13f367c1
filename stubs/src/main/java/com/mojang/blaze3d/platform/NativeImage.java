// Stand-in for Minecraft's NativeImage: an ARGB pixel buffer.
package com.mojang.blaze3d.platform;

/** Pixels of a texture. */
public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }
}
