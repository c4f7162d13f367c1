/*
 * Keeps the licence state the API last reported and pushes it to players who have the mod. The
 * constructor and tick start refresh, which asks for a trial when there is no key and validates
 * when there is. The HTTP answer is handed to the server thread, where onTrial, onValidate or
 * refuse rewrites the fields and broadcasts them. A trial answer saves the new key and serverId to
 * the config and refreshes at once, so the next request takes the validate branch. Session events
 * queued by the networking handlers are posted once a minute and dropped only when the API
 * acknowledges their ids.
 */
package com.dorlalix.license;

import com.dorlalix.DorlaLix;
import com.dorlalix.DorlaLixConstants;
import com.dorlalix.config.DorlaLixConfig;
import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.dorlalix.network.payloads.EntitlementsS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.ShaderTelemetryC2S;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.proximity.StreamerRegistry;
import com.dorlalix.session.SessionEvent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server's licence as the API last described it, refreshed on a timer and told to players.
 * Without a key only a trial can be asked for; every call that needs a key waits until the API
 * has handed one out. Any failure leaves the server unlicensed with no entitlements. Answers
 * arrive on HTTP threads and are applied on the server thread.
 */
public final class LicenseState {
    /**
     * 6000 ticks, five minutes at the normal 20 ticks per second.
     */
    private static final int REFRESH_TICKS = 5 * 60 * 20;
    /**
     * 1200 ticks, one minute; tick 6000 is a multiple of both, so on that tick the licence is
     * refreshed and sessions are reported.
     */
    private static final int REPORT_TICKS = 60 * 20;

    private final LicenseValidator validator;
    private final StreamerRegistry streamers;
    /**
     * Events waiting for the API; touched only on the server thread, since handlers add to it
     * there and the acknowledgement is applied through server.execute.
     */
    private final List<SessionEvent> sessions = new ArrayList<>();
    private final MinecraftServer server;
    private int ticks;

    /**
     * Until the first answer arrives, players receive PENDING with no expiry, tier or
     * entitlements.
     */
    private String state = "PENDING";
    private String expiresAt;
    private String tier;
    private List<String> entitlements = List.of();
    private double trialRemaining;
    private double trialTotal;
    private boolean extensionPending;

    public LicenseState(String apiUrl, StreamerRegistry streamers, MinecraftServer server) {
        this.validator = new LicenseValidator(apiUrl);
        this.streamers = streamers;
        this.server = server;
        // The first check starts here rather than on the first tick; its answer still arrives
        // later through server.execute.
        refresh();
    }

    public void tick() {
        ticks++;
        if (ticks % REFRESH_TICKS == 0) refresh();
        if (ticks % REPORT_TICKS == 0) reportSessions();
    }

    public boolean hasEntitlement(Feature feature) {
        // Compares the enum's name with the strings from the last valid validate answer; the list
        // is empty after a failure or an invalid licence, so every paid feature is refused then.
        return entitlements.contains(feature.name());
    }

    /** The licence, trial and entitlement payloads, as they stand now. */
    public void sendTo(ServerPlayer player) {
        var adapter = DorlaLixLoaderAdapter.INSTANCE;
        adapter.sendToPlayer(player, new LicenseStatusS2C(state, expiresAt));
        adapter.sendToPlayer(player, new TrialStatusS2C(trialRemaining, trialTotal, extensionPending));
        adapter.sendToPlayer(player, new EntitlementsS2C(tier, entitlements));
    }

    public void queue(SessionEvent event) {
        sessions.add(event);
    }

    public CompletableFuture<LicenseValidator.ExtensionRequestResult> requestExtension(ServerPlayer player, String reason) {
        String key = key();
        // Without a key the future is already completed with NOT_ELIGIBLE, so callers always get a
        // result and no request is sent.
        if (key == null) {
            return CompletableFuture.completedFuture(
                    new LicenseValidator.ExtensionRequestResult("NOT_ELIGIBLE", "This server has no licence key"));
        }
        return validator.requestExtension(key, player.getUUID().toString(), player.getName().getString(), reason);
    }

    public void reportShaderUsage(ServerPlayer player, ShaderTelemetryC2S p) {
        String key = key();
        // Usage reported without a key is dropped, not kept for later.
        if (key == null) return;
        // Each report gets a fresh random id and the current time.
        validator.reportShaderUsage(key, UUID.randomUUID().toString(), Instant.now().toString(),
                player.getUUID().toString(), player.getName().getString(),
                p.shaderPack(), p.irisPresent(), p.streaming(), p.viewing(), p.essential());
    }

    private void refresh() {
        String key = key();
        DorlaLixConfig config = DorlaLixConfig.get();
        if (key == null) {
            // A blank serverId goes out as null, so the API is not handed an empty id.
            String serverId = config.serverId == null || config.serverId.isBlank() ? null : config.serverId;
            // Whether the request succeeds or fails, the handler runs on the server thread,
            // because it writes fields that tick and sendTo read there.
            validator.provisionTrial(serverId, server.getMotd(), DorlaLixConstants.MOD_VERSION, null)
                    .whenComplete((trial, error) -> server.execute(() -> onTrial(trial, error)));
        } else {
            // Sends the current counts of active streamers and online players along with the key.
            validator.validate(key, config.serverId, DorlaLixConstants.MOD_VERSION,
                            streamers.getActiveStreamers().size(), server.getPlayerList().getPlayers().size())
                    .whenComplete((answer, error) -> server.execute(() -> onValidate(answer, error)));
        }
    }

    private void onTrial(LicenseValidator.TrialResponse trial, Throwable error) {
        if (error != null) {
            refuse(error);
            return;
        }
        DorlaLixConfig config = DorlaLixConfig.get();
        // Saving the key makes key() non-null, so the refresh below takes the validate branch
        // instead of asking for another trial.
        config.licenseKey = trial.licenseKey();
        if (trial.serverId() != null) config.serverId = trial.serverId();
        config.save();
        // The state falls back to TRIAL when the API gives none.
        state = trial.state() != null ? trial.state() : "TRIAL";
        expiresAt = trial.expiresAt();
        trialRemaining = orZero(trial.trialMinutesRemaining());
        trialTotal = orZero(trial.trialMinutesTotal());
        broadcast();
        // Entitlements come only from /validate.
        refresh();
    }

    private void onValidate(LicenseValidator.ValidateResponse answer, Throwable error) {
        if (error != null) {
            refuse(error);
            return;
        }
        state = answer.state();
        expiresAt = answer.expiresAt();
        tier = answer.tier();
        // An invalid answer keeps the state and tier it reports but clears the entitlements, so
        // hasEntitlement is false for every feature.
        entitlements = answer.valid() ? List.copyOf(answer.entitlements()) : List.of();
        trialRemaining = orZero(answer.trialMinutesRemaining());
        trialTotal = orZero(answer.trialMinutesTotal());
        // A missing flag counts as false.
        extensionPending = Boolean.TRUE.equals(answer.extensionRequestPending());
        broadcast();
    }

    /**
     * Any transport or API error resets every field to the unlicensed values and tells players, so
     * no earlier trial or entitlement lingers.
     */
    private void refuse(Throwable error) {
        DorlaLix.LOGGER.warn("Licence check failed: {}", error.getMessage());
        state = "UNLICENSED";
        expiresAt = null;
        tier = null;
        entitlements = List.of();
        trialRemaining = 0;
        trialTotal = 0;
        extensionPending = false;
        broadcast();
    }

    private void reportSessions() {
        String key = key();
        if (key == null || sessions.isEmpty()) return;
        // Posts a copy, so events queued during the request stay in the list; only ids in
        // ack.synced() are removed, and if the future fails nothing is removed and the same events
        // go out again a minute later.
        validator.reportSessions(key, List.copyOf(sessions)).thenAccept(ack -> server.execute(() ->
                sessions.removeIf(ev -> ack.synced().contains(ev.id()))));
    }

    private void broadcast() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players whose client can receive LicenseStatusS2C get the three payloads;
            // players without the mod are skipped.
            if (DorlaLixLoaderAdapter.INSTANCE.canSendToPlayer(player, LicenseStatusS2C.TYPE)) sendTo(player);
        }
    }

    private static String key() {
        String key = DorlaLixConfig.get().licenseKey;
        // A blank key counts as none, which sends refresh to the trial branch.
        return key == null || key.isBlank() ? null : key;
    }

    private static double orZero(Double value) {
        // Minute counts the API leaves out become 0.
        return value != null ? value : 0;
    }
}
