package com.dorlalix.client;

import com.dorlalix.block.DisplayBlockEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Marks which of the client level's display blocks show a live streamer, from the streamers the
 * server says this client sees. The renderer shows video only on marked displays.
 */
public final class DisplayBlockStreamingSync {
    // Client thread only: written by tick, read by the renderer.
    private static final Set<BlockPos> LIVE = new HashSet<>();

    private DisplayBlockStreamingSync() {}

    public static void tick(Minecraft client) {
        LIVE.clear();
        if (client.level == null) return;
        Set<UUID> live = new HashSet<>(DorlaLixClientState.getVisibleStreamers().keySet());
        // The player's own stream need not be among those listed, yet a display may show it.
        if (DorlaLixClientState.isStreaming() && client.player != null) live.add(client.player.getUUID());
        for (BlockEntity be : client.level.getBlockEntities()) {
            if (be instanceof DisplayBlockEntity display && live.contains(display.getStreamerUuid())) {
                LIVE.add(display.getBlockPos());
            }
        }
    }

    static boolean isLive(DisplayBlockEntity display) {
        return LIVE.contains(display.getBlockPos());
    }

    public static void reset() {
        LIVE.clear();
    }
}
