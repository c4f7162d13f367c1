package com.dorlalix.loader;

import java.util.ServiceLoader;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Loader-neutral client proxy, resolved through {@link ServiceLoader}. Shared client
 * code talks to the abstraction instead of calling the loader's networking API directly.
 */
public interface DorlaLixClientLoaderAdapter {

    /**
     * Resolved once, when this interface is initialised. The first provider found wins, and if
     * there is none, initialisation fails with IllegalStateException.
     */
    DorlaLixClientLoaderAdapter INSTANCE = ServiceLoader.load(DorlaLixClientLoaderAdapter.class)
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("No DorlaLixClientLoaderAdapter found"));

    void sendToServer(CustomPacketPayload payload);
}
