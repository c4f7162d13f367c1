// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payload codecs of one direction. Every payload sent passes through {@link #transfer}. */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("serverbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("clientbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered (" + direction + ")");
        }
    }

    public boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type.id());
    }

    /**
     * Encodes the payload with its registered codec and decodes what the other side would read, as
     * the network does. A payload left with unread bytes is an error, as in the game.
     */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload transfer(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered (" + registry.direction + ")");
        }
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.create();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new DecoderException("Packet " + payload.type().id() + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        return decoded;
    }
}
