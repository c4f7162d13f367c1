package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client answer to the handshake, carrying the server's mod version.
 */
public record HandshakeResponseS2C(String modVersion) implements CustomPacketPayload {

    public static final Type<HandshakeResponseS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "handshake_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HandshakeResponseS2C> CODEC = StreamCodec.of(
            HandshakeResponseS2C::write, HandshakeResponseS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, HandshakeResponseS2C payload) {
        // A null version is sent as an empty string, so the reader always gets a non-null value.
        buf.writeUtf(payload.modVersion != null ? payload.modVersion : "");
    }

    private static HandshakeResponseS2C read(RegistryFriendlyByteBuf buf) {
        return new HandshakeResponseS2C(buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
