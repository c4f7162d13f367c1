/*
 * Returns a media room URL and token, or an error, from server to client. Each of the three
 * strings goes through the nullable-string helpers of VanityClaimResultS2C, in a fixed order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client media room URL and token, or an error. Each field is nullable and prefixed on the
 * wire by a presence flag.
 */
public record TokenResponseS2C(String url, String token, String error) implements CustomPacketPayload {

    public static final Type<TokenResponseS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "token_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TokenResponseS2C> CODEC = StreamCodec.of(
            TokenResponseS2C::write, TokenResponseS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, TokenResponseS2C payload) {
        VanityClaimResultS2C.writeNullable(buf, payload.url);
        VanityClaimResultS2C.writeNullable(buf, payload.token);
        VanityClaimResultS2C.writeNullable(buf, payload.error);
    }

    private static TokenResponseS2C read(RegistryFriendlyByteBuf buf) {
        // The three reads run from left to right into url, token and error. Reordering the fields
        // in either write or read alone would swap their values on the other side.
        return new TokenResponseS2C(
                VanityClaimResultS2C.readNullable(buf), VanityClaimResultS2C.readNullable(buf), VanityClaimResultS2C.readNullable(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
