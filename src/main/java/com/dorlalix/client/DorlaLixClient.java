package com.dorlalix.client;

import com.dorlalix.DorlaLixConstants;
import com.dorlalix.client.capture.NativeDownloader;
import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.client.livekit.DorlaLixMedia;
import com.dorlalix.client.render.SelfViewOverlay;
import com.dorlalix.client.render.StreamGlTexture;
import com.dorlalix.client.render.StreamIndicatorOverlay;
import com.dorlalix.client.render.StreamTextureManager;
import com.dorlalix.client.update.UpdateState;
import com.dorlalix.client.update.UpdateToastNotifier;
import com.dorlalix.client.voice.VoiceClientManager;
import com.dorlalix.config.DorlaLixConfig;
import com.dorlalix.license.LicenseValidator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared client-side logic called from loader-specific entrypoints.
 * <p>
 * Handles media lifecycle, overlay rendering, texture management,
 * voice state, and cleanup on disconnect.
 */
public class DorlaLixClient {
    public static final Logger LOGGER = LoggerFactory.getLogger("DorlaLix Client");

    /**
     * Called from loader-specific client initializers.
     * Checks the platform marker, loads config, starts the update check
     * and registers display block renderers.
     */
    public static void clientInit() {
        LOGGER.info("DorlaLix Client initializing...");

        // Reads only the bundled marker and the runtime platform, so it does not depend on the
        // client config loaded next.
        checkPlatformMismatch();

        // Load client-side config
        DorlaLixClientConfig.load();

        // At most once per 24h, check for updates on a background thread.
        // Fire-and-forget: nothing waits on the result.
        triggerUpdateCheck();

        // Register renderers for the display blocks.
        DisplayBlockSetup.registerRenderers();

        LOGGER.info("DorlaLix Client initialized.");
    }

    /**
     * Called from a loader-specific client tick callback.
     * Handles key presses, media and sync ticks, and handshake timeout.
     */
    public static void onClientTick(Minecraft client) {
        DorlaLixKeyBindings.handleTick(client);
        DorlaLixMedia.tick();

        // Apply server-pushed stream state to local display block entities.
        DisplayBlockStreamingSync.tick(client);

        ShaderTelemetryClient.tick();

        MultipartyGate.tick();

        // Check for handshake timeout while on a server/world
        if (client.level != null) {
            // The timeout is measured in the level's game-time ticks, so it only advances while a
            // level is loaded.
            long currentTick = client.level.getGameTime();
            if (DorlaLixClientState.checkHandshakeTimeout(currentTick)) {
                LOGGER.warn("[Handshake] Timed out waiting for server response ({}s)", 5);
                LOGGER.warn("[Handshake] Server may not have DorlaLix mod installed");
            }
        }
    }

    /**
     * Called when the client disconnects from a server/world.
     * Tears down all DorlaLix state: stream, voice, textures, and state.
     */
    public static void onClientDisconnect() {
        LOGGER.info("Disconnected from server — cleaning up DorlaLix");
        DorlaLixMedia.disconnect();
        VoiceClientManager.reset();
        DorlaLixClientState.reset();
        DisplayBlockStreamingSync.reset();
        ShaderTelemetryClient.reset();
        MultipartyGate.reset();

        // Clean up GL textures on the render thread
        Minecraft.getInstance().execute(() -> {
            StreamTextureManager.cleanup();
            StreamGlTexture.clearCache();
        });
    }

    /**
     * HUD render callback — drains pending video frames into the texture manager.
     */
    public static void pollVideoLayer(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Registered as the first HUD element, so new frames reach the textures before the overlay
        // layer draws them in the same frame.
        DorlaLixMedia.pollAndFlushVideo();
    }

    /**
     * HUD render callback — draws overlays (stream indicator, self-view).
     *
     * <p>We gate on active-stream OR visible streamers so that a player who
     * is only watching still sees the stream-indicator panel.</p>
     */
    public static void renderOverlaysLayer(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!DorlaLixClientState.isStreaming()
                && DorlaLixClientState.getVisibleStreamerCount() == 0) {
            return;
        }
        StreamIndicatorOverlay.render(graphics);
        SelfViewOverlay.render(graphics);
    }

    /**
     * Reads the latest known version from the API (once per 24h TTL)
     * and seeds {@link UpdateState}. If the cache is still fresh, the cached
     * value is used instead of a network request.
     *
     * <p>Best-effort: failures are logged at debug level and do not
     * populate {@link UpdateState}.</p>
     */
    private static void triggerUpdateCheck() {
        Long lastCheck = DorlaLixClientConfig.getLastUpdateCheckAt();
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 h × 3600 s × 1000. A null timestamp means no check was ever recorded,
        // so the network path runs. A clock set backwards gives a negative difference, which also
        // counts as fresh.
        if (lastCheck != null && (now - lastCheck) < 86400000L) {
            String cachedLatest = DorlaLixClientConfig.getCachedLatestVersion();
            String cachedUrl = DorlaLixClientConfig.getCachedReleaseUrl();
            // With a fresh timestamp but no cached version, nothing is populated and no request is
            // made until the 24 h window ends.
            if (cachedLatest != null) {
                // The required flag is not cached, so the cached path always reports it as false.
                UpdateState.populate(cachedLatest, cachedUrl, false);
                LOGGER.info("[update] Using cached latest={} (TTL not expired)", cachedLatest);
                // The cached path also shows the "update available" toast.
                Minecraft mc = Minecraft.getInstance();
                if (mc != null) {
                    // The toast is queued onto the client thread rather than fired here.
                    mc.execute(UpdateToastNotifier::fireIfOutdated);
                }
            }
            return;
        }
        try {
            String apiUrl = DorlaLixConfig.resolveApiUrlForClient();
            LicenseValidator probe = new LicenseValidator(apiUrl);
            probe.checkForUpdates(DorlaLixConstants.MOD_VERSION, DorlaLixConstants.MINECRAFT_VERSION)
                    .thenAccept(response -> {
                        // This callback may run on the thread that completed the request, which is
                        // why the toast below is handed to the client thread with execute.
                        UpdateState.populate(
                                response.latestVersion(),
                                response.releaseUrl(),
                                response.updateRequired()
                        );
                        // Recording the check resets the 24 h window, so launches within it take
                        // the cached path above.
                        DorlaLixClientConfig.recordUpdateCheck(
                                response.latestVersion(),
                                response.releaseUrl()
                        );
                        LOGGER.info("[update] Bootstrap check OK — latest={}, releaseUrl={}",
                                response.latestVersion(), response.releaseUrl());
                        // Show the "update available" toast once the response lands.
                        Minecraft client = Minecraft.getInstance();
                        if (client != null) {
                            client.execute(UpdateToastNotifier::fireIfOutdated);
                        }
                    })
                    .exceptionally(ex -> {
                        // This also catches exceptions thrown inside the thenAccept callback, so a
                        // failed populate or config write is logged only at debug. Returning null
                        // completes the chain normally.
                        LOGGER.debug("[update] Bootstrap check failed (silent): {}", ex.getMessage());
                        return null;
                    });
        } catch (Exception e) {
            // Covers synchronous failures, such as resolving the API URL or building the
            // validator, before any future exists.
            LOGGER.debug("[update] Bootstrap check setup failed: {}", e.getMessage());
        }
    }

    /**
     * Compare the JAR's declared platform marker against the runtime
     * platform. If mismatched, flag it via {@link DorlaLixClientState}.
     */
    private static void checkPlatformMismatch() {
        String runtimePlatform = NativeDownloader.currentPlatform();
        String jarPlatform = readJarPlatform();

        if (jarPlatform == null) {
            // Marker missing or unreadable — don't flag, can't determine
            return;
        }

        // Exact, case-sensitive match against the trimmed marker text.
        if (!jarPlatform.equals(runtimePlatform)) {
            LOGGER.error(
                    "DorlaLix platform mismatch: JAR is built for {} but runtime is {}. "
                            + "Capture features disabled. Install the {} variant instead.",
                    jarPlatform, runtimePlatform, runtimePlatform);
            // Only the mismatch case is flagged. A matching or unknown platform leaves the state
            // untouched.
            DorlaLixClientState.markPlatformMismatch(jarPlatform, runtimePlatform);
        } else {
            LOGGER.info("DorlaLix platform check: OK ({})", runtimePlatform);
        }
    }

    private static String readJarPlatform() {
        // Absolute path from the classpath root. Try-with-resources closes the stream on every
        // path.
        try (InputStream in = DorlaLixClient.class.getResourceAsStream("/META-INF/dorlalix-platform.txt")) {
            // A missing marker resource is treated as "unknown", not as a mismatch.
            if (in == null) return null;
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Read failures are also treated as "unknown". They are logged at warn, and the
            // mismatch flag is not set.
            LOGGER.warn("Could not read dorlalix-platform marker: {}", e.getMessage());
            return null;
        }
    }
}
