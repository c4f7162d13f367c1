// Stand-in for Fabric API's ServerPlayNetworking: server receivers and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server side of the play channel. */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().isRegistered(type) && player.connection.isConnected();
    }

    /** What the server does with a payload that arrives from a player: decode, then call its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer from, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.transfer(PayloadTypeRegistry.serverboundPlay(), payload);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type().id());
        if (handler == null) {
            System.out.println("[server] no receiver for " + decoded.type().id());
            return;
        }
        handler.receive(decoded, new Context() {
            @Override
            public ServerPlayer player() {
                return from;
            }

            @Override
            public MinecraftServer server() {
                return from.server;
            }
        });
    }

    /** Handles one payload type. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Where a payload came from. */
    public interface Context {
        ServerPlayer player();

        MinecraftServer server();
    }
}
