package com.dorlalix.proximity;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The players who currently stream, as their last StreamUpdateC2S said. The voice relay asks
 * {@link #isStreaming} from its own thread, so the map is concurrent.
 */
public class StreamerRegistry {

    public record StreamerEntry(UUID uuid, ServerPlayer player, String name, List<String> trackTypes) {}

    private final Map<UUID, StreamerEntry> streamers = new ConcurrentHashMap<>();

    public List<StreamerEntry> getActiveStreamers() {
        return List.copyOf(streamers.values());
    }

    public boolean isStreaming(UUID uuid) {
        return streamers.containsKey(uuid);
    }

    public void put(ServerPlayer player, List<String> trackTypes) {
        streamers.put(player.getUUID(), new StreamerEntry(player.getUUID(), player, player.getName().getString(), List.copyOf(trackTypes)));
    }

    /** Returns whether the player was streaming. */
    public boolean remove(UUID uuid) {
        return streamers.remove(uuid) != null;
    }
}
