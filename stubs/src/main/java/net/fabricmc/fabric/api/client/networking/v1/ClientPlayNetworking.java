// Stand-in for Fabric API's ClientPlayNetworking: client receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client side of the play channel. */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Set by the host while the client is connected: hands a payload to the server. */
    private static Consumer<CustomPacketPayload> toServer;

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), handler);
    }

    public static void send(CustomPacketPayload payload) {
        if (toServer == null) throw new IllegalStateException("Cannot send packets when not in game!");
        toServer.accept(payload);
    }

    public static void connect(Consumer<CustomPacketPayload> sink) {
        toServer = sink;
    }

    /** Calls the receiver of a payload the server sent (already decoded by the connection). */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload decoded) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type().id());
        if (handler == null) {
            System.out.println("[client] no receiver for " + decoded.type().id());
            return;
        }
        handler.receive(decoded, Minecraft::getInstance);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
