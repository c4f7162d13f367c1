package com.dorlalix.client;

import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.ShaderTelemetryC2S;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reports to the server which shader and overlay mods run beside DorlaLix, since they change how
 * the billboards draw. Sent once after the handshake, then only when a value changes.
 */
public final class ShaderTelemetryClient {

    private static ShaderTelemetryC2S lastSent;

    private ShaderTelemetryClient() {}

    public static void tick() {
        // Before the handshake the server may not have the mod at all.
        if (!DorlaLixClientState.isHandshakeComplete()) return;
        FabricLoader loader = FabricLoader.getInstance();
        // Iris exposes no pack name without its API on the class path, so it stays unknown ("").
        ShaderTelemetryC2S now = new ShaderTelemetryC2S("", loader.isModLoaded("iris"),
                DorlaLixClientState.isStreaming(), DorlaLixClientState.getVisibleStreamerCount() > 0,
                loader.isModLoaded("essential"));
        if (now.equals(lastSent)) return;
        lastSent = now;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(now);
    }

    /** A new server gets its own first report. */
    public static void reset() {
        lastSent = null;
    }
}
