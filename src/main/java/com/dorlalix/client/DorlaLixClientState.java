package com.dorlalix.client;

import com.dorlalix.DorlaLixConstants;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.HandshakeC2S;
import com.dorlalix.network.payloads.TrialStatusS2C;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * What the client knows about the current server session. Volatile or concurrent, because half
 * the receivers run off the client thread.
 */
public final class DorlaLixClientState {

    // 5 s of game time: a server without the mod never answers.
    private static final long HANDSHAKE_TIMEOUT_TICKS = 100;

    private static volatile long handshakeSentAt = -1;
    private static volatile boolean handshakeComplete;
    private static volatile boolean localMirror;
    private static volatile boolean streaming;
    // Names of the streamers in range.
    private static final Map<UUID, String> VISIBLE = new ConcurrentHashMap<>();
    private static volatile List<String> viewers = List.of();
    // The server's latest answer of each payload type.
    private static final Map<Class<?>, CustomPacketPayload> ANSWERS = new ConcurrentHashMap<>();
    private static volatile String jarPlatform;
    private static volatile String runtimePlatform;

    private DorlaLixClientState() {}

    public static void sendHandshake(long tick) {
        handshakeSentAt = tick;
        handshakeComplete = false;
        localMirror = false;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new HandshakeC2S(DorlaLixConstants.MOD_VERSION));
    }

    public static void onHandshakeResponse() {
        handshakeComplete = true;
        // A slow server that answers after all does have the mod.
        localMirror = false;
    }

    /** True once, when the handshake has gone unanswered for 100 ticks; then the client mirrors locally. */
    public static boolean checkHandshakeTimeout(long tick) {
        if (handshakeSentAt < 0 || handshakeComplete || localMirror) return false;
        if (tick - handshakeSentAt < HANDSHAKE_TIMEOUT_TICKS) return false;
        localMirror = true;
        return true;
    }

    public static boolean isHandshakeComplete() {
        return handshakeComplete;
    }

    /** The server lacks the mod: only the self view works. */
    public static boolean isLocalMirror() {
        return localMirror;
    }

    public static boolean isStreaming() {
        return streaming;
    }

    public static void setStreaming(boolean value) {
        streaming = value;
    }

    public static void setStreamerVisible(UUID uuid, String name, boolean visible) {
        if (visible) VISIBLE.put(uuid, name);
        else VISIBLE.remove(uuid);
    }

    public static Map<UUID, String> getVisibleStreamers() {
        return Map.copyOf(VISIBLE);
    }

    public static int getVisibleStreamerCount() {
        return VISIBLE.size();
    }

    /** Whose video is shown: the streamers in range, and the player's own while streaming. */
    public static Set<UUID> getLiveStreamers() {
        Set<UUID> live = new HashSet<>(VISIBLE.keySet());
        Minecraft mc = Minecraft.getInstance();
        if (streaming && mc.player != null) live.add(mc.player.getUUID());
        return live;
    }

    public static List<String> getViewers() {
        return viewers;
    }

    public static void setViewers(List<String> names) {
        viewers = List.copyOf(names);
    }

    public static void setAnswer(CustomPacketPayload answer) {
        ANSWERS.put(answer.getClass(), answer);
    }

    public static <T extends CustomPacketPayload> T getAnswer(Class<T> type) {
        return type.cast(ANSWERS.get(type));
    }

    public static boolean isOnTrial() {
        TrialStatusS2C t = getAnswer(TrialStatusS2C.class);
        return t != null && t.minutesTotal() > 0;
    }

    public static void markPlatformMismatch(String jar, String runtime) {
        jarPlatform = jar;
        runtimePlatform = runtime;
    }

    public static boolean hasPlatformMismatch() {
        return jarPlatform != null;
    }

    public static String getJarPlatform() {
        return jarPlatform;
    }

    public static String getRuntimePlatform() {
        return runtimePlatform;
    }

    /** Leaving a server: all it told us goes; the platform, the JAR's, stays. */
    public static void reset() {
        handshakeSentAt = -1;
        handshakeComplete = false;
        localMirror = false;
        streaming = false;
        VISIBLE.clear();
        viewers = List.of();
        ANSWERS.clear();
        DorlaLixEntitlementState.reset();
    }
}
