// Stand-in for Fabric API's ServerPlayNetworking: server receivers and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the play channel. */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), handler);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    /**
     * Checks only that the type is registered clientbound and the connection is open; Fabric
     * instead asks whether the client announced a receiver for that type.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().isRegistered(type) && player.connection.isConnected();
    }

    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer from, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.serverboundPlay().transfer(payload);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type().id());
        if (handler == null) {
            System.out.println("[server] no receiver for " + decoded.type().id());
            return;
        }
        handler.receive(decoded, () -> from);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}
