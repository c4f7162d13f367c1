package com.dorlalix.loader;

import java.nio.file.Path;
import java.util.ServiceLoader;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-neutral accessors for things that differ between loaders. Shared code
 * reaches into here (via {@link #INSTANCE}) instead of calling loader APIs directly.
 *
 * <p>The implementation is resolved through {@link ServiceLoader}; class
 * initialization fails if none is available.
 */
public interface DorlaLixLoaderAdapter {

    /**
     * Only the first provider returned by ServiceLoader is used, so registering several gives an
     * order-dependent choice. With none, the first touch of INSTANCE throws.
     */
    DorlaLixLoaderAdapter INSTANCE = ServiceLoader.load(DorlaLixLoaderAdapter.class)
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("No DorlaLixLoaderAdapter found"));

    Path getConfigDir();

    String getMinecraftVersion();

    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type);

    String getLoaderName();
}
