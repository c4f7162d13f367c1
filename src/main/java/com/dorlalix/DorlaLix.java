/*
 * Loads the server config and registers the display block and payloads at startup, then creates
 * the server half once the server has started. Tick, disconnect and stopping handlers are
 * registered at the same time and drive the shared static objects. Each server tick advances
 * proximity tracking and the license state. A disconnecting player is dropped from networking,
 * from proximity and from the voice relay. The static accessors expose these objects to the rest
 * of the mod.
 */
package com.dorlalix;

import com.dorlalix.config.DorlaLixConfig;
import com.dorlalix.license.LicenseState;
import com.dorlalix.loader.fabric.FabricBlockRegistry;
import com.dorlalix.loader.fabric.FabricNetworkRegistration;
import com.dorlalix.network.DorlaLixNetworking;
import com.dorlalix.proximity.ProximityTracker;
import com.dorlalix.proximity.StreamerRegistry;
import com.dorlalix.voice.VoiceRelay;

import java.io.IOException;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main entrypoint: loads the server config, registers the display block and the payloads, and
 * starts the server half on the server's lifecycle events.
 */
public class DorlaLix implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("DorlaLix");

    // The server half; null until the server has started.
    private static StreamerRegistry streamers;
    private static ProximityTracker proximity;
    private static VoiceRelay voiceRelay;
    private static LicenseState license;

    @Override
    public void onInitialize() {
        DorlaLixConfig.load();
        FabricBlockRegistry.register();
        FabricNetworkRegistration.register();
        // The server half is built only here, because it needs both the config loaded above and
        // the running server instance.
        ServerLifecycleEvents.SERVER_STARTED.register(DorlaLix::onServerStarted);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            proximity.tick(server);
            license.tick();
        });
        // The relay is null-checked because it stays null when it failed to start. Proximity and
        // networking are called unconditionally.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            DorlaLixNetworking.onPlayerLeft(handler.player);
            proximity.removePlayer(handler.player.getUUID());
            if (voiceRelay != null) voiceRelay.removePlayer(handler.player.getUUID());
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (voiceRelay != null) voiceRelay.close();
        });
    }

    /**
     * Order matters: the registry comes first because the tracker and the license both take it,
     * and the tracker precedes the relay, which is given it.
     */
    private static void onServerStarted(MinecraftServer server) {
        DorlaLixConfig config = DorlaLixConfig.get();
        streamers = new StreamerRegistry();
        proximity = new ProximityTracker(streamers, config.proximityRange);
        try {
            voiceRelay = VoiceRelay.start(config.voiceRelayHost, config.voiceRelayPort, proximity);
        } catch (IOException | RuntimeException e) {
            // Streaming still works; voice connects are answered with an error.
            LOGGER.error("Voice relay could not start on {}:{}: {}", config.voiceRelayHost, config.voiceRelayPort, e.getMessage());
            // Nulling the field makes voiceRelay() return null and lets the disconnect and
            // stopping handlers skip the relay.
            voiceRelay = null;
        }
        license = new LicenseState(config.getApiUrl(), streamers, server);
    }

    /**
     * These return null until onServerStarted has run.
     */
    public static StreamerRegistry streamers() {
        return streamers;
    }

    public static VoiceRelay voiceRelay() {
        return voiceRelay;
    }

    public static LicenseState license() {
        return license;
    }
}
