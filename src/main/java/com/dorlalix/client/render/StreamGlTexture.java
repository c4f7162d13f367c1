/*
 * Keeps one DynamicTexture per identifier and copies each video frame into it pixel by pixel.
 * upload() reuses the cached texture while the frame's size matches and otherwise builds and
 * registers a new one under the same identifier. release() and clearCache() drop entries and
 * release them from the texture manager. The cache is a plain HashMap with no locking, so every
 * call stays on the render thread.
 */
package com.dorlalix.client.render;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import standin.media.VideoFrame;

/** A video texture, reused while the frame size stays the same. Render thread only. */
public final class StreamGlTexture {
    private static final Map<Identifier, StreamGlTexture> CACHE = new HashMap<>();

    private final Identifier id;
    private final DynamicTexture texture;
    private final int width;
    private final int height;

    private StreamGlTexture(Identifier id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.texture = new DynamicTexture(id.toString(), new NativeImage(width, height, false));
        Minecraft.getInstance().getTextureManager().register(id, texture);
    }

    /** The texture at {@code dorlalix:<path>}, sized for {@code frame}, holding its pixels. */
    static StreamGlTexture upload(String path, VideoFrame frame) {
        Identifier id = DorlaLixVersionAdapter.INSTANCE.createId("dorlalix", path);
        StreamGlTexture t = CACHE.get(id);
        // A size change, say from 640x480 to 1280x720, builds a new texture that replaces the old
        // entry under the same id.
        if (t == null || t.width != frame.width() || t.height != frame.height()) {
            t = new StreamGlTexture(id, frame.width(), frame.height());
            CACHE.put(id, t);
        }
        NativeImage image = t.texture.getPixels();
        int[] px = frame.argb();
        // Row-major copy: pixel (x, y) comes from px[y * width + x], so with width 4 the pixel (1,
        // 2) is index 9.
        for (int y = 0; y < t.height; y++) {
            for (int x = 0; x < t.width; x++) image.setPixel(x, y, px[y * t.width + x]);
        }
        t.texture.upload();
        return t;
    }

    static void release(Identifier id) {
        // Only ids still in the cache are released, so a second call for the same id does nothing.
        if (CACHE.remove(id) != null) Minecraft.getInstance().getTextureManager().release(id);
    }

    public Identifier id() {
        return id;
    }

    /** Height over width. */
    public float aspect() {
        // A 640x480 frame gives 0.75.
        return (float) height / width;
    }

    public static void clearCache() {
        for (Identifier id : CACHE.keySet()) Minecraft.getInstance().getTextureManager().release(id);
        CACHE.clear();
    }
}
