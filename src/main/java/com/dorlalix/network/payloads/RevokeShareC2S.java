/*
 * Marks a client's request to revoke its share link; the payload has no fields, so its arrival
 * alone is the request.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server request to revoke the player's share link. Empty payload.
 */
public record RevokeShareC2S() implements CustomPacketPayload {

    public static final Type<RevokeShareC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "revoke_share"));

    /**
     * unit writes no bytes and every decode returns this single instance; since the record has no
     * fields, any instance equals it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RevokeShareC2S> CODEC = StreamCodec.unit(new RevokeShareC2S());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
