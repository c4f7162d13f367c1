package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server handshake carrying the client's mod version.
 */
public record HandshakeC2S(String modVersion) implements CustomPacketPayload {

    public static final Type<HandshakeC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "handshake"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HandshakeC2S> CODEC = StreamCodec.of(
            HandshakeC2S::write, HandshakeC2S::read);

    private static void write(RegistryFriendlyByteBuf buf, HandshakeC2S payload) {
        // A null version is sent as an empty string, so the reader always gets a non-null value.
        buf.writeUtf(payload.modVersion != null ? payload.modVersion : "");
    }

    private static HandshakeC2S read(RegistryFriendlyByteBuf buf) {
        return new HandshakeC2S(buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
