// Stand-in for Minecraft's NativeImage: an ARGB pixel buffer.
package com.mojang.blaze3d.platform;

/** Pixels of a texture. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public void close() {
    }
}
