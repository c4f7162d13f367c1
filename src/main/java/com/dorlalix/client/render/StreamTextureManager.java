package com.dorlalix.client.render;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.media.VideoFrame;

/** One texture per streamer, with their latest frame. Render thread only. */
public final class StreamTextureManager {
    private static final Map<UUID, StreamGlTexture> TEXTURES = new HashMap<>();

    private StreamTextureManager() {}

    public static void update(UUID streamer, VideoFrame frame) {
        TEXTURES.put(streamer, StreamGlTexture.upload("stream/" + streamer, frame));
    }

    /** The streamer's texture, or null while no frame of theirs has arrived. */
    public static StreamGlTexture get(UUID streamer) {
        return TEXTURES.get(streamer);
    }

    public static void retainOnly(Set<UUID> keep) {
        TEXTURES.entrySet().removeIf(e -> {
            if (keep.contains(e.getKey())) return false;
            StreamGlTexture.release(e.getValue().id());
            return true;
        });
    }

    public static void cleanup() {
        retainOnly(Set.of());
    }
}
