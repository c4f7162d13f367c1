package com.dorlalix.client;

import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.HandshakeC2S;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.network.payloads.VanityClaimResultS2C;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the client knows about the current server session: the handshake, whether it streams,
 * whom it sees and who sees it, and the server's latest answers for the screens to show.
 *
 * <p>Fields are volatile or concurrent because half the receivers run off the client thread.</p>
 */
public final class DorlaLixClientState {

    /** 5 s of game time: a server without the mod never answers. */
    private static final long HANDSHAKE_TIMEOUT_TICKS = 100;

    /** A streamer the server says is in range, with the tracks it publishes. */
    public record Streamer(String name, List<String> trackTypes) {}

    private static volatile long handshakeSentAt = -1;
    private static volatile boolean handshakeComplete;
    private static volatile boolean localMirror;
    private static volatile boolean streaming;
    private static final Map<UUID, Streamer> VISIBLE = new ConcurrentHashMap<>();
    private static volatile List<String> viewers = List.of();
    private static volatile LicenseStatusS2C licenseStatus;
    private static volatile TrialStatusS2C trialStatus;
    private static volatile ShareResponseS2C shareResponse;
    private static volatile ExtensionRequestResultS2C extensionResult;
    private static volatile VanityClaimResultS2C vanityResult;
    private static volatile String restreamError;
    // Set once at start-up from the JAR marker; a reconnect does not change which JAR runs.
    private static volatile String jarPlatform;
    private static volatile String runtimePlatform;

    private DorlaLixClientState() {}

    // ── Handshake ───────────────────────────────────────────────────

    /** Announces the mod to the server; the answer's absence is timed from {@code tick}. */
    public static void sendHandshake(long tick) {
        handshakeSentAt = tick;
        handshakeComplete = false;
        localMirror = false;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new HandshakeC2S("0.17.4"));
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

    /** The server lacks the mod: only the self view works, and server features are hidden. */
    public static boolean isLocalMirror() {
        return localMirror;
    }

    // ── Streaming and who sees whom ─────────────────────────────────

    public static boolean isStreaming() {
        return streaming;
    }

    public static void setStreaming(boolean value) {
        streaming = value;
    }

    public static void setStreamerVisible(UUID uuid, String name, boolean visible, List<String> trackTypes) {
        if (visible) VISIBLE.put(uuid, new Streamer(name, List.copyOf(trackTypes)));
        else VISIBLE.remove(uuid);
    }

    public static Map<UUID, Streamer> getVisibleStreamers() {
        return Map.copyOf(VISIBLE);
    }

    public static int getVisibleStreamerCount() {
        return VISIBLE.size();
    }

    /** Names of the players who see this player's stream. */
    public static List<String> getViewers() {
        return viewers;
    }

    public static void setViewers(List<String> names) {
        viewers = List.copyOf(names);
    }

    // ── Licence, trial and the server's answers ─────────────────────

    public static LicenseStatusS2C getLicenseStatus() {
        return licenseStatus;
    }

    public static void setLicenseStatus(LicenseStatusS2C status) {
        licenseStatus = status;
    }

    public static TrialStatusS2C getTrialStatus() {
        return trialStatus;
    }

    public static void setTrialStatus(TrialStatusS2C status) {
        trialStatus = status;
    }

    /** Only the server's trial status decides this; the client never assumes a trial. */
    public static boolean isOnTrial() {
        TrialStatusS2C t = trialStatus;
        return t != null && t.minutesTotal() > 0;
    }

    public static ShareResponseS2C getShareResponse() {
        return shareResponse;
    }

    /** The last share answer; null after a revoke or before any request. */
    public static void setShareResponse(ShareResponseS2C response) {
        shareResponse = response;
    }

    public static ExtensionRequestResultS2C getExtensionResult() {
        return extensionResult;
    }

    public static void setExtensionResult(ExtensionRequestResultS2C result) {
        extensionResult = result;
    }

    public static VanityClaimResultS2C getVanityResult() {
        return vanityResult;
    }

    public static void setVanityResult(VanityClaimResultS2C result) {
        vanityResult = result;
    }

    public static String getRestreamError() {
        return restreamError;
    }

    public static void setRestreamError(String error) {
        restreamError = error;
    }

    // ── Platform ────────────────────────────────────────────────────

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

    /** Leaving a server: everything it told us goes, except the platform, which is the JAR's. */
    public static void reset() {
        handshakeSentAt = -1;
        handshakeComplete = false;
        localMirror = false;
        streaming = false;
        VISIBLE.clear();
        viewers = List.of();
        licenseStatus = null;
        trialStatus = null;
        shareResponse = null;
        extensionResult = null;
        vanityResult = null;
        restreamError = null;
        // Entitlements belong to the server that sent them; the next one sends its own.
        DorlaLixEntitlementState.reset();
    }
}
