/*
 * Fabric implementation of the client adapter, which sends a payload to the server through
 * Fabric's client play networking.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.loader.DorlaLixClientLoaderAdapter;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FabricClientLoaderAdapter implements DorlaLixClientLoaderAdapter {

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
