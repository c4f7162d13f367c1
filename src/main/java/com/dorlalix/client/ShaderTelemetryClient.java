package com.dorlalix.client;

import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.ShaderTelemetryC2S;

import net.fabricmc.loader.api.FabricLoader;

/** Reports the shader and overlay mods beside DorlaLix after the handshake, and on each change. */
public final class ShaderTelemetryClient {

    private static ShaderTelemetryC2S lastSent;

    private ShaderTelemetryClient() {}

    public static void tick() {
        if (!DorlaLixClientState.isHandshakeComplete()) return;
        FabricLoader loader = FabricLoader.getInstance();
        // Iris gives no pack name without its API on the class path.
        ShaderTelemetryC2S now = new ShaderTelemetryC2S("", loader.isModLoaded("iris"),
                DorlaLixClientState.isStreaming(), DorlaLixClientState.getVisibleStreamerCount() > 0,
                loader.isModLoaded("essential"));
        if (now.equals(lastSent)) return;
        lastSent = now;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(now);
    }

    public static void reset() {
        lastSent = null;
    }
}
