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
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server's licence as the API last described it, refreshed on a timer and told to players.
 * Without a key only a trial can be asked for; every call that needs a key waits until the API
 * has handed one out. Any failure leaves the server unlicensed with no entitlements. Answers
 * arrive on HTTP threads and are applied on the server thread.
 */
public final class LicenseState {
    private static final int REFRESH_TICKS = 5 * 60 * 20;
    private static final int REPORT_TICKS = 60 * 20;
    private static final int REPORT_BATCH = 100;
    // Without a key nothing drains the queue, so only the newest events are kept.
    private static final int MAX_QUEUED = 1000;

    private final LicenseValidator validator;
    private final StreamerRegistry streamers;
    private final Deque<SessionEvent> sessions = new ArrayDeque<>();
    private MinecraftServer server;
    private int ticks;
    private boolean reporting;

    private String state = "PENDING";
    private String expiresAt;
    private String tier;
    private List<String> entitlements = List.of();
    private double trialRemaining;
    private double trialTotal;
    private boolean extensionPending;

    public LicenseState(String apiUrl, StreamerRegistry streamers) {
        this.validator = new LicenseValidator(apiUrl);
        this.streamers = streamers;
    }

    public void start(MinecraftServer server) {
        this.server = server;
        refresh();
    }

    public void tick(MinecraftServer server) {
        ticks++;
        if (ticks % REFRESH_TICKS == 0) refresh();
        if (ticks % REPORT_TICKS == 0) reportSessions();
    }

    public boolean hasEntitlement(Feature feature) {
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
        sessions.addLast(event);
        if (sessions.size() > MAX_QUEUED) sessions.removeFirst();
    }

    public CompletableFuture<LicenseValidator.ExtensionRequestResult> requestExtension(ServerPlayer player, String reason) {
        String key = key();
        if (key == null) {
            return CompletableFuture.completedFuture(
                    new LicenseValidator.ExtensionRequestResult("NOT_ELIGIBLE", "This server has no licence key"));
        }
        return validator.requestExtension(key, player.getUUID().toString(), player.getName().getString(), reason);
    }

    public void reportShaderUsage(ServerPlayer player, ShaderTelemetryC2S p) {
        String key = key();
        if (key == null) return;
        validator.reportShaderUsage(key, UUID.randomUUID().toString(), Instant.now().toString(),
                        player.getUUID().toString(), player.getName().getString(),
                        p.shaderPack(), p.irisPresent(), p.streaming(), p.viewing(), p.essential())
                .exceptionally(e -> {
                    DorlaLix.LOGGER.debug("Shader usage not reported: {}", message(e));
                    return null;
                });
    }

    private void refresh() {
        String key = key();
        DorlaLixConfig config = DorlaLixConfig.get();
        try {
            if (key == null) {
                String serverId = config.serverId == null || config.serverId.isBlank() ? null : config.serverId;
                validator.provisionTrial(serverId, server.getMotd(), DorlaLixConstants.MOD_VERSION, null)
                        .whenComplete((trial, error) -> server.execute(() -> onTrial(trial, error)));
            } else {
                validator.validate(key, config.serverId, DorlaLixConstants.MOD_VERSION,
                                streamers.getActiveStreamers().size(), server.getPlayerList().getPlayers().size())
                        .whenComplete((answer, error) -> server.execute(() -> onValidate(answer, error)));
            }
        } catch (RuntimeException e) {
            // A malformed API URL fails before any request; the server still starts, unlicensed.
            refuse(e);
        }
    }

    private void onTrial(LicenseValidator.TrialResponse trial, Throwable error) {
        if (error != null) {
            refuse(error);
            return;
        }
        DorlaLixConfig config = DorlaLixConfig.get();
        config.licenseKey = trial.licenseKey();
        if (trial.serverId() != null) config.serverId = trial.serverId();
        config.save();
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
        entitlements = answer.valid() ? List.copyOf(answer.entitlements()) : List.of();
        trialRemaining = orZero(answer.trialMinutesRemaining());
        trialTotal = orZero(answer.trialMinutesTotal());
        extensionPending = Boolean.TRUE.equals(answer.extensionRequestPending());
        broadcast();
    }

    private void refuse(Throwable error) {
        DorlaLix.LOGGER.warn("Licence check failed: {}", message(error));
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
        if (key == null || reporting || sessions.isEmpty()) return;
        List<SessionEvent> batch = sessions.stream().limit(REPORT_BATCH).toList();
        reporting = true;
        validator.reportSessions(key, batch).whenComplete((ack, error) -> server.execute(() -> {
            reporting = false;
            if (error != null) {
                DorlaLix.LOGGER.warn("Session report failed: {}", message(error));
                return;
            }
            Set<String> synced = Set.copyOf(ack.synced());
            sessions.removeIf(ev -> synced.contains(ev.id()));
            if (ack.state() == null && ack.trialMinutesRemaining() == null) return;
            if (ack.state() != null) state = ack.state();
            if (ack.trialMinutesRemaining() != null) trialRemaining = ack.trialMinutesRemaining();
            if (ack.trialMinutesTotal() != null) trialTotal = ack.trialMinutesTotal();
            broadcast();
        }));
    }

    private void broadcast() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            if (DorlaLixLoaderAdapter.INSTANCE.canSendToPlayer(player, LicenseStatusS2C.TYPE)) sendTo(player);
        }
    }

    private static String key() {
        String key = DorlaLixConfig.get().licenseKey;
        return key == null || key.isBlank() ? null : key;
    }

    private static double orZero(Double value) {
        return value != null ? value : 0;
    }

    private static String message(Throwable e) {
        Throwable cause = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }
}
