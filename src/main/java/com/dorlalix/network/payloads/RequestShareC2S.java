/*
 * Marks a client's request for a share link to its stream; the payload has no fields, so its
 * arrival alone is the request.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server request for a share link to the player's stream. Empty payload.
 */
public record RequestShareC2S() implements CustomPacketPayload {

    public static final Type<RequestShareC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "request_share"));

    /**
     * unit writes no bytes and every decode returns this single instance; since the record has no
     * fields, any instance equals it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestShareC2S> CODEC = StreamCodec.unit(new RequestShareC2S());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
