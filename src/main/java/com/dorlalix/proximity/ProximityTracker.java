/*
 * Each tick, snapshots every player's position and the set of players in range of each player for
 * voice use. It then works out which players are within range of each active streamer in the same
 * level. Viewers are sent VisibilityS2C when a streamer enters or leaves their range or changes
 * its track types. Each streamer is sent ViewersS2C when its sorted list of viewer names changes.
 * The per-viewer and per-streamer maps carry what was sent on the previous tick. The voice
 * snapshots are replaced as whole immutable maps, so readers see either the old or the new map.
 */
package com.dorlalix.proximity;

import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.dorlalix.network.payloads.ViewersS2C;
import com.dorlalix.network.payloads.VisibilityS2C;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ProximityTracker {

    private final StreamerRegistry streamerRegistry;
    /**
     * Squared distances are compared against this to avoid a square root; a range of 16 gives 256.
     */
    private final int rangeSq;

    /**
     * Maps each viewer to the streamers that were in range on the last tick, which is the basis
     * for enter and leave events.
     */
    private final Map<UUID, Set<UUID>> visibilityMap = new HashMap<>();
    /**
     * Maps each viewer to each visible streamer's last sent track types, so that a change triggers
     * a re-send.
     */
    private final Map<UUID, Map<UUID, List<String>>> viewerTrackTypes = new HashMap<>();
    /**
     * Maps each streamer to the sorted viewer names last sent to it.
     */
    private final Map<UUID, List<String>> previousViewerNames = new HashMap<>();
    /**
     * Holds the number of streamers that had at least one viewer on the last tick.
     */
    private volatile int streamersWithViewers = 0;

    // Voice proximity snapshot — rebuilt every tick from live player positions.
    private volatile Map<UUID, Set<UUID>> proximitySnapshot = Map.of();
    /**
     * Holds each player's x, y and z as floats from the last tick.
     */
    private volatile Map<UUID, float[]> positionSnapshot = Map.of();

    public ProximityTracker(StreamerRegistry streamerRegistry, int range) {
        this.streamerRegistry = streamerRegistry;
        this.rangeSq = range * range;
    }

    /**
     * Voice snapshots are rebuilt before the streamer check, so voice proximity stays current even
     * when nobody is streaming.
     */
    public void tick(MinecraftServer server) {
        updateVoiceSnapshots(server);

        var streamers = streamerRegistry.getActiveStreamers();
        if (streamers.isEmpty()) {
            // With no streamers left, each remembered viewer who is still online is told that
            // every streamer it saw is now hidden. The name is "Unknown" because the registry no
            // longer has an entry. All state is then cleared.
            if (!visibilityMap.isEmpty()) {
                for (var entry : visibilityMap.entrySet()) {
                    var viewer = server.getPlayerList().getPlayer(entry.getKey());
                    if (viewer == null) continue;
                    for (var streamerUuid : entry.getValue()) {
                        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(streamerUuid, "Unknown", false, List.of()));
                    }
                }
                visibilityMap.clear();
                viewerTrackTypes.clear();
                previousViewerNames.clear();
            }
            streamersWithViewers = 0;
            return;
        }

        // Initialize viewer map for every streamer
        var viewerMap = new HashMap<UUID, List<String>>();
        // Every streamer gets a list, even an empty one, so a streamer whose last viewer leaves is
        // sent an empty list.
        for (var s : streamers) {
            viewerMap.put(s.uuid(), new ArrayList<>());
        }

        for (var viewer : server.getPlayerList().getPlayers()) {
            var nowVisible = new HashSet<UUID>();

            // Collect all streamers this viewer currently has in proximity
            for (var streamer : streamers) {
                // A streamer never counts as a viewer of itself.
                if (streamer.uuid().equals(viewer.getUUID())) continue;
                // Players in different levels are never in range of each other, whatever their
                // coordinates.
                if (streamer.player().level() != viewer.level()) continue;
                // The range is inclusive: a squared distance equal to rangeSq still counts as
                // visible.
                if (streamer.player().distanceToSqr(viewer) <= rangeSq) {
                    nowVisible.add(streamer.uuid());
                    var viewerList = viewerMap.get(streamer.uuid());
                    if (viewerList != null) {
                        viewerList.add(viewer.getName().getString());
                    }
                }
            }

            // A viewer seen for the first time has an empty previous set, so every streamer in
            // range counts as newly visible.
            var prev = visibilityMap.getOrDefault(viewer.getUUID(), Set.of());
            var prevTypes = viewerTrackTypes.getOrDefault(viewer.getUUID(), Map.of());
            var nowTypes = new HashMap<UUID, List<String>>();

            for (var id : nowVisible) {
                var entry = findStreamer(streamers, id);
                if (entry != null) {
                    // Track types are compared with list equality, so a re-send happens only when
                    // their contents or order differ from what was stored.
                    nowTypes.put(id, entry.trackTypes());
                    if (!prev.contains(id)) {
                        // New streamer in range
                        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(id, entry.name(), true, entry.trackTypes()));
                    } else if (!entry.trackTypes().equals(prevTypes.get(id))) {
                        // Track types changed — re-send
                        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(id, entry.name(), true, entry.trackTypes()));
                    }
                }
            }

            // This catches a streamer that left range. If it also stopped streaming, it is no
            // longer found, and it is hidden with the name "Unknown" and no types.
            for (var id : prev) {
                if (!nowVisible.contains(id)) {
                    var entry = findStreamer(streamers, id);
                    String name = entry != null ? entry.name() : "Unknown";
                    List<String> types = entry != null ? entry.trackTypes() : List.of();
                    DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(viewer, new VisibilityS2C(id, name, false, types));
                }
            }

            // State is replaced wholesale each tick. A disconnected player's entries stay until
            // removePlayer is called.
            visibilityMap.put(viewer.getUUID(), nowVisible);
            viewerTrackTypes.put(viewer.getUUID(), nowTypes);
        }

        // A streamer that stopped loses its last list, so a restart is always sent one.
        previousViewerNames.keySet().retainAll(viewerMap.keySet());
        for (var entry : viewerMap.entrySet()) {
            var streamerUuid = entry.getKey();
            var currentViewers = entry.getValue();
            // Sorting makes the comparison ignore player iteration order: ["Bo", "Al"] becomes
            // ["Al", "Bo"] and matches a previous ["Al", "Bo"].
            Collections.sort(currentViewers);
            var prevViewers = previousViewerNames.getOrDefault(streamerUuid, List.of());
            // A new streamer with no viewers compares an empty list against the empty default, so
            // nothing is sent until it gets a viewer.
            if (!currentViewers.equals(prevViewers)) {
                var streamer = findStreamer(streamers, streamerUuid);
                if (streamer != null) {
                    DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(streamer.player(), new ViewersS2C(List.copyOf(currentViewers)));
                }
                // The sorted list is stored, and a copy of it was sent.
                previousViewerNames.put(streamerUuid, currentViewers);
            }
        }

        // The count comes from this tick's viewer lists, so it includes only streamers that had at
        // least one viewer in range.
        int withViewers = 0;
        for (var viewers : viewerMap.values()) {
            if (!viewers.isEmpty()) withViewers++;
        }
        streamersWithViewers = withViewers;
    }

    public int getStreamersWithViewersCount() { return streamersWithViewers; }

    /**
     * Sends no packets. Because previousViewerNames is keyed by streamer, this also drops the
     * player's last viewer list if it was a streamer.
     */
    public void removePlayer(UUID playerUuid) {
        visibilityMap.remove(playerUuid);
        viewerTrackTypes.remove(playerUuid);
        previousViewerNames.remove(playerUuid);
    }

    // ─── Voice proximity API ──────────────────────────────────────────────────

    private void updateVoiceSnapshots(MinecraftServer server) {
        // Each unordered pair of players is checked once, for example 6 checks for 4 players, and
        // a hit is added in both directions, so the relation is symmetric.
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        var pos = new HashMap<UUID, float[]>();
        var near = new HashMap<UUID, Set<UUID>>();
        for (var p : players) {
            pos.put(p.getUUID(), new float[]{(float) p.getX(), (float) p.getY(), (float) p.getZ()});
            near.put(p.getUUID(), new HashSet<>());
        }
        for (int i = 0; i < players.size(); i++) {
            var a = players.get(i);
            for (int j = i + 1; j < players.size(); j++) {
                var b = players.get(j);
                if (a.level() == b.level() && a.distanceToSqr(b) <= rangeSq) {
                    near.get(a.getUUID()).add(b.getUUID());
                    near.get(b.getUUID()).add(a.getUUID());
                }
            }
        }
        // Inner sets and the outer maps are frozen so that readers cannot change a snapshot.
        var immutableNear = new HashMap<UUID, Set<UUID>>();
        near.forEach((k, v) -> immutableNear.put(k, Set.copyOf(v)));
        proximitySnapshot = Map.copyOf(immutableNear);
        positionSnapshot = Map.copyOf(pos);
    }

    /**
     * A sender absent from the last snapshot, such as a player who joined after it was taken, gets
     * an empty set.
     */
    public Set<UUID> voiceProximityRecipients(UUID sender) {
        return proximitySnapshot.getOrDefault(sender, Set.of());
    }

    /**
     * The streaming check reads the registry live, while the set of recipients comes from the last
     * tick's snapshot.
     */
    public Set<UUID> voiceStreamBoundRecipients(UUID sender) {
        if (!streamerRegistry.isStreaming(sender)) return Set.of();
        // Only a streaming sender has stream-bound recipients: the players near it.
        return proximitySnapshot.getOrDefault(sender, Set.of());
    }

    /**
     * Returns null for a player absent from the last snapshot. The array returned is the one held
     * in the snapshot, so writing into it affects other callers until the next tick.
     */
    public float[] voicePosition(UUID playerUuid) {
        return positionSnapshot.get(playerUuid);
    }

    /**
     * Uses a linear scan over the active streamers and returns null when the uuid is not among
     * them.
     */
    private StreamerRegistry.StreamerEntry findStreamer(Collection<StreamerRegistry.StreamerEntry> streamers, UUID uuid) {
        for (var s : streamers) {
            if (s.uuid().equals(uuid)) return s;
        }
        return null;
    }
}
