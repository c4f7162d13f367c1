/*
 * Returns a share link or an error from server to client. Each field is written through the
 * nullable-string helpers of VanityClaimResultS2C, so either one can be absent.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client share link, or an error. Both fields are nullable, each behind a presence flag.
 */
public record ShareResponseS2C(String url, String error) implements CustomPacketPayload {

    public static final Type<ShareResponseS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "share_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShareResponseS2C> CODEC = StreamCodec.of(
            ShareResponseS2C::write, ShareResponseS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, ShareResponseS2C payload) {
        VanityClaimResultS2C.writeNullable(buf, payload.url);
        VanityClaimResultS2C.writeNullable(buf, payload.error);
    }

    private static ShareResponseS2C read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated from left to right, so the first read fills url and the second
        // fills error, the order that write uses.
        return new ShareResponseS2C(VanityClaimResultS2C.readNullable(buf), VanityClaimResultS2C.readNullable(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
