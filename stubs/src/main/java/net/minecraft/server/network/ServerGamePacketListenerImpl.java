// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's connection on the server.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends payloads to one player: each is encoded and decoded with its registered codec on the way. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Consumer<CustomPacketPayload> remote;
    private boolean connected = true;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<CustomPacketPayload> remote) {
        this.player = player;
        this.remote = remote;
        player.connection = this;
    }

    public void send(CustomPacketPayload payload) {
        if (connected) remote.accept(PayloadTypeRegistry.clientboundPlay().transfer(payload));
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
