/*
 * Sends a player's extension request to the server, with its free-text reason as a single
 * length-prefixed string.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ExtensionRequestC2S(String reason) implements CustomPacketPayload {
    
    public static final Type<ExtensionRequestC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "extension_request"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, ExtensionRequestC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, ExtensionRequestC2S payload) {
        // A null reason is sent as an empty string, so read always returns a non-null reason and
        // the server cannot tell a null reason from an empty one.
        buf.writeUtf(payload.reason != null ? payload.reason : "");
    }

    private static ExtensionRequestC2S read(RegistryFriendlyByteBuf buf) {
        return new ExtensionRequestC2S(buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
