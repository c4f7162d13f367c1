package com.dorlalix.client;

import com.dorlalix.block.DisplayBlockEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/** Which streamers are live for the display blocks; the renderer shows only their video. */
public final class DisplayBlockStreamingSync {
    // Client thread only: written by tick, read by the renderer.
    private static Set<UUID> live = new HashSet<>();

    private DisplayBlockStreamingSync() {}

    public static void tick(Minecraft client) {
        live = DorlaLixClientState.getLiveStreamers();
    }

    static boolean isLive(DisplayBlockEntity display) {
        return live.contains(display.getStreamerUuid());
    }

    public static void reset() {
        live = new HashSet<>();
    }
}
