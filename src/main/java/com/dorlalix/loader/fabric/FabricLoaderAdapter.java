/*
 * Fabric implementation of the loader adapter: the config directory comes from FabricLoader,
 * payloads go through ServerPlayNetworking, and the version and loader name are constants.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.DorlaLixConstants;
import com.dorlalix.loader.DorlaLixLoaderAdapter;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Found through ServiceLoader, so it keeps the implicit public no-argument constructor.
 */
public final class FabricLoaderAdapter implements DorlaLixLoaderAdapter {

    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public String getMinecraftVersion() {
        return DorlaLixConstants.MINECRAFT_VERSION;
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // True only when the connected client has registered a receiver for that payload type;
        // LicenseState checks it before broadcasting.
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public String getLoaderName() {
        return DorlaLixConstants.LOADER_NAME;
    }
}
