/*
 * Handles each serverbound payload from a player and answers with the matching clientbound
 * payload. Stream, interest and support payloads become session events passed to
 * LicenseState.queue, while restream, vanity and share requests check the licence entitlements and
 * the media settings before acting. Share ids, vanity slugs, running restreams and terms
 * acceptances live in static maps keyed by player uuid or slug, which nothing clears as a whole.
 * Block-entity payloads all go through updateDisplay, and onPlayerLeft ends a departing player's
 * stream and restream.
 */
package com.dorlalix.network;

import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.config.DorlaLixConfig;
import com.dorlalix.license.Feature;
import com.dorlalix.license.LicenseState;
import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.dorlalix.network.payloads.DisplayAppearanceC2S;
import com.dorlalix.network.payloads.DisplayBezelC2S;
import com.dorlalix.network.payloads.DisplayGlowC2S;
import com.dorlalix.network.payloads.DisplaySettingsC2S;
import com.dorlalix.network.payloads.DisplayStreamingC2S;
import com.dorlalix.network.payloads.ExtensionRequestC2S;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.HandshakeC2S;
import com.dorlalix.network.payloads.HandshakeResponseS2C;
import com.dorlalix.network.payloads.RequestShareC2S;
import com.dorlalix.network.payloads.RequestTokenC2S;
import com.dorlalix.network.payloads.RestreamC2S;
import com.dorlalix.network.payloads.RestreamStatusS2C;
import com.dorlalix.network.payloads.RevokeShareC2S;
import com.dorlalix.network.payloads.ShaderTelemetryC2S;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.StreamUpdateC2S;
import com.dorlalix.network.payloads.SupportClickC2S;
import com.dorlalix.network.payloads.SupportCloseC2S;
import com.dorlalix.network.payloads.TermsAcceptanceC2S;
import com.dorlalix.network.payloads.TokenResponseS2C;
import com.dorlalix.network.payloads.VanityClaimC2S;
import com.dorlalix.network.payloads.VanityClaimResultS2C;
import com.dorlalix.network.payloads.VanityInterestC2S;
import com.dorlalix.network.payloads.VoiceConnectC2S;
import com.dorlalix.network.payloads.VoiceConnectS2C;
import com.dorlalix.network.payloads.YoutubeInterestC2S;
import com.dorlalix.session.SessionEvent;
import com.dorlalix.voice.VoiceRelay;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import standin.media.AccessToken;
import standin.media.MediaRoomAdmin;

/**
 * The server's handling of each serverbound payload. Handlers run on the server thread; work that
 * waits on another server (licence API, media server) runs elsewhere and hops back with
 * {@code server.execute} before it touches state or answers.
 */
public final class DorlaLixNetworking {
    /**
     * Every token and restream names this one room, so all players on the server share it.
     */
    private static final String ROOM = "dorlalix";
    /**
     * 6 * 60 * 60 = 21600 seconds, six hours.
     */
    private static final long TOKEN_TTL_SECONDS = 6 * 60 * 60;
    /**
     * Checked with matches(), so the whole slug must fit: "my-stream" passes, while "ab" (too
     * short) and "My-Stream" (uppercase) fail.
     */
    private static final Pattern SLUG = Pattern.compile("[a-z0-9-]{3,32}");
    private static final String NO_MEDIA = "Media server not configured";
    /** Running restreams by player: the media server's egress id. */
    private static final Map<UUID, String> RESTREAMS = new HashMap<>();
    /**
     * One share id per player, reused on every request until revoked, so repeated requests return
     * the same link.
     */
    private static final Map<UUID, String> SHARES = new HashMap<>();
    /**
     * Slug to owner; the first claim wins and entries are never removed here.
     */
    private static final Map<String, UUID> VANITY = new HashMap<>();
    /**
     * Only the latest acceptance per player is kept; a new one replaces the old.
     */
    private static final Map<UUID, TermsAcceptanceC2S> TERMS = new HashMap<>();

    private DorlaLixNetworking() {}

    public static void handleHandshake(HandshakeC2S payload, ServerPlayer player) {
        // The version reply goes first, then the current licence, trial and entitlement state.
        send(player, new HandshakeResponseS2C(DorlaLixConstants.MOD_VERSION));
        DorlaLix.license().sendTo(player);
    }

    public static void handleStreamUpdate(StreamUpdateC2S payload, ServerPlayer player) {
        // Removing and re-adding replaces the track list; the result of remove tells whether the
        // player was live before this payload.
        boolean was = DorlaLix.streamers().remove(player.getUUID());
        if (payload.streaming()) DorlaLix.streamers().put(player, payload.trackTypes());
        // Track changes while live are not sessions; only starts and stops are.
        if (was == payload.streaming()) return;
        if (payload.streaming()) {
            queue(player, SessionEvent.Type.STREAM_START, payload.trackTypes(), payload.os(),
                    payload.osVersion(), payload.osArch(), null, null);
        } else {
            queue(player, SessionEvent.Type.STREAM_STOP, null, null, null, null, null, null);
        }
    }

    public static void handleRequestToken(RequestTokenC2S payload, ServerPlayer player) {
        DorlaLixConfig config = DorlaLixConfig.get();
        if (!mediaConfigured()) {
            send(player, new TokenResponseS2C(null, null, NO_MEDIA));
            return;
        }
        // The token is bound to the sender's uuid, the shared room and the six-hour lifetime.
        String token = AccessToken.create(config.getMediaKey(), player.getUUID().toString(), ROOM, TOKEN_TTL_SECONDS);
        send(player, new TokenResponseS2C(config.getMediaUrl(), token, null));
    }

    public static void handleRequestShare(RequestShareC2S payload, ServerPlayer player) {
        if (!mediaConfigured()) {
            send(player, new ShareResponseS2C(null, NO_MEDIA));
            return;
        }
        // A random uuid with hyphens stripped, 32 hex characters, made only the first time for
        // each player.
        String id = SHARES.computeIfAbsent(player.getUUID(), k -> UUID.randomUUID().toString().replace("-", ""));
        send(player, new ShareResponseS2C(linkBase() + id, null));
    }

    /** Answers with an empty link, so the client forgets the old one. */
    public static void handleRevokeShare(RevokeShareC2S payload, ServerPlayer player) {
        SHARES.remove(player.getUUID());
        // Both fields are null, the same payload shape a client gets for a cleared link.
        send(player, new ShareResponseS2C(null, null));
    }

    public static void handleRestream(RestreamC2S payload, ServerPlayer player) {
        UUID id = player.getUUID();
        // Stopping is checked before the entitlement, so a restream can be stopped even after the
        // licence loses the feature.
        if (!payload.start()) {
            stopRestream(id);
            send(player, new RestreamStatusS2C("STOPPED", null));
            return;
        }
        if (!DorlaLix.license().hasEntitlement(Feature.YOUTUBE_RESTREAM)) {
            send(player, new RestreamStatusS2C("ERROR", "YouTube restreaming is not part of this server's licence"));
            return;
        }
        if (!mediaConfigured()) {
            send(player, new RestreamStatusS2C("ERROR", NO_MEDIA));
            return;
        }
        // STARTING goes out before the media call, which may take a while; LIVE or ERROR follows
        // later.
        send(player, new RestreamStatusS2C("STARTING", null));
        MinecraftServer server = player.server;
        // The media call runs on the common pool, off the server thread; only IOException is
        // turned into an ERROR status.
        CompletableFuture.runAsync(() -> {
            try {
                String egress = admin().startRestream(ROOM, id.toString(), payload.ingestUrl(), payload.streamKey());
                server.execute(() -> {
                    // The egress id is stored on the server thread, where stopRestream reads the
                    // map.
                    RESTREAMS.put(id, egress);
                    send(player, new RestreamStatusS2C("LIVE", null));
                });
            } catch (IOException e) {
                server.execute(() -> send(player, new RestreamStatusS2C("ERROR", e.getMessage())));
            }
        });
    }

    /** Slug rules first, then the licence, then ownership. */
    public static void handleVanityClaim(VanityClaimC2S payload, ServerPlayer player) {
        String slug = payload.slug();
        if (!SLUG.matcher(slug).matches()) {
            send(player, new VanityClaimResultS2C("INVALID", slug, null, "Use 3 to 32 lowercase letters, digits or hyphens"));
            return;
        }
        if (!DorlaLix.license().hasEntitlement(Feature.VANITY_URL)) {
            send(player, new VanityClaimResultS2C("NOT_ENTITLED", slug, null, "Vanity URLs are not part of this server's licence"));
            return;
        }
        // putIfAbsent returns the previous owner, or null when this player has just taken the
        // slug; a player reclaiming their own slug gets CLAIMED again.
        UUID owner = VANITY.putIfAbsent(slug, player.getUUID());
        if (owner != null && !owner.equals(player.getUUID())) {
            send(player, new VanityClaimResultS2C("TAKEN", slug, null, "That name is taken"));
            return;
        }
        send(player, new VanityClaimResultS2C("CLAIMED", slug, linkBase() + slug, null));
    }

    public static void handleVanityInterest(VanityInterestC2S payload, ServerPlayer player) {
        queue(player, SessionEvent.Type.VANITY_INTEREST, null, null, null, null, null, null);
    }

    public static void handleYoutubeInterest(YoutubeInterestC2S payload, ServerPlayer player) {
        queue(player, SessionEvent.Type.YOUTUBE_INTEREST, null, null, null, null, null, null);
    }

    public static void handleSupportClick(SupportClickC2S payload, ServerPlayer player) {
        queue(player, SessionEvent.Type.SUPPORT_CLICK, payload.kinds(), null, null, null, payload.viewing(), null);
    }

    public static void handleSupportClose(SupportCloseC2S payload, ServerPlayer player) {
        queue(player, SessionEvent.Type.SUPPORT_CLOSE, null, null, null, null, null, payload.viewSeconds());
    }

    /** Kept under the sender's own id, whatever id the payload names. */
    public static void handleTermsAcceptance(TermsAcceptanceC2S payload, ServerPlayer player) {
        TERMS.put(player.getUUID(), payload);
    }

    public static void handleExtensionRequest(ExtensionRequestC2S payload, ServerPlayer player) {
        MinecraftServer server = player.server;
        // The validator turns every failure into a result, so this future does not fail.
        DorlaLix.license().requestExtension(player, payload.reason()).thenAccept(result -> server.execute(() ->
                send(player, new ExtensionRequestResultS2C(result.status(), result.message()))));
    }

    public static void handleShaderTelemetry(ShaderTelemetryC2S payload, ServerPlayer player) {
        DorlaLix.license().reportShaderUsage(player, payload);
    }

    /** The secret is for the sender itself; the uuid in the payload is not trusted. */
    public static void handleVoiceConnect(VoiceConnectC2S payload, ServerPlayer player) {
        VoiceRelay relay = DorlaLix.voiceRelay();
        // A null relay means voice is off; the reply carries only the error text and zeroed
        // numbers.
        if (relay == null) {
            send(player, new VoiceConnectS2C(null, null, 0, 0, 0, 0, "Voice relay is not running"));
            return;
        }
        DorlaLixConfig config = DorlaLixConfig.get();
        // Registering gives the sender a fresh secret for the relay, tied to its own uuid.
        byte[] secret = relay.register(player.getUUID());
        send(player, new VoiceConnectS2C(secret, config.voiceRelayHost, relay.port(), 1200, 5000, config.proximityRange, null));
    }

    public static void handleDisplaySettings(DisplaySettingsC2S payload, ServerPlayer player) {
        updateDisplay(player, payload.pos(), display -> display.applySettings(payload));
    }

    public static void handleDisplayBezel(DisplayBezelC2S payload, ServerPlayer player) {
        updateDisplay(player, payload.pos(), display -> display.setShowBezel(payload.showBezel()));
    }

    public static void handleDisplayGlow(DisplayGlowC2S payload, ServerPlayer player) {
        updateDisplay(player, payload.pos(), display -> display.setGlow(payload.glowEnabled(), payload.glowIntensity()));
    }

    public static void handleDisplayAppearance(DisplayAppearanceC2S payload, ServerPlayer player) {
        updateDisplay(player, payload.pos(), display -> display.setAppearance(payload.appearance()));
    }

    public static void handleDisplayStreaming(DisplayStreamingC2S payload, ServerPlayer player) {
        updateDisplay(player, payload.pos(), display -> display.setStreamerUuid(payload.streamerUuid()));
    }

    /** A leaving player's stream ends and its restream stops. */
    public static void onPlayerLeft(ServerPlayer player) {
        // A synthetic stop goes through handleStreamUpdate, so the player leaves the registry and
        // STREAM_STOP is queued only if they were live.
        handleStreamUpdate(new StreamUpdateC2S(false, List.of(), null, null, null), player);
        stopRestream(player.getUUID());
    }

    /**
     * Does nothing when the position holds no display block entity; otherwise applies the change,
     * marks the block entity for saving and sends a block update so clients read the new values.
     */
    private static void updateDisplay(ServerPlayer player, BlockPos pos, Consumer<DisplayBlockEntity> change) {
        ServerLevel level = player.level();
        if (!(level.getBlockEntity(pos) instanceof DisplayBlockEntity display)) return;
        change.accept(display);
        display.setChanged();
        BlockState state = level.getBlockState(pos);
        level.sendBlockUpdated(pos, state, state, 3);
    }

    private static void queue(ServerPlayer player, SessionEvent.Type type, List<String> kinds, String os,
                              String osVersion, String osArch, Boolean viewing, Integer viewSeconds) {
        // Each event gets a random id and the current time; the ids are what the API acknowledges
        // so LicenseState can drop them.
        DorlaLix.license().queue(new SessionEvent(UUID.randomUUID().toString(), Instant.now().toString(), type,
                player.getUUID().toString(), player.getName().getString(), kinds, os, osVersion, osArch, viewing, viewSeconds));
    }

    private static void stopRestream(UUID id) {
        // Removing first makes a repeated stop a no-op, as happens when a player stops and then
        // leaves.
        String egress = RESTREAMS.remove(id);
        if (egress == null) return;
        CompletableFuture.runAsync(() -> {
            try {
                admin().stopRestream(egress);
            } catch (IOException e) {
                // A failed stop is only logged; the entry is already gone, so it is not retried.
                DorlaLix.LOGGER.warn("Could not stop restream {}: {}", egress, e.getMessage());
            }
        });
    }

    private static MediaRoomAdmin admin() {
        // A new admin is built per call from the current settings, so property overrides and
        // config reloads apply.
        return new MediaRoomAdmin(DorlaLixConfig.get().getMediaUrl(), DorlaLixConfig.get().getMediaKey());
    }

    private static boolean mediaConfigured() {
        DorlaLixConfig config = DorlaLixConfig.get();
        // Both the URL and the key are needed; either one blank means the media features answer
        // with NO_MEDIA.
        return !isBlank(config.getMediaUrl()) && !isBlank(config.getMediaKey());
    }

    /** Share and vanity links are pages the licence API serves for a stream. */
    private static String linkBase() {
        // The link is the API URL with /watch/ and the share id or slug appended.
        return DorlaLixConfig.get().getApiUrl() + "/watch/";
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        DorlaLixLoaderAdapter.INSTANCE.sendToPlayer(player, payload);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
