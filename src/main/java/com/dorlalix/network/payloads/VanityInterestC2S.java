package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sent by the mod (C2S) to signal interest in vanity URLs.
 * Empty payload; any arrival on this channel is the signal.
 */
public record VanityInterestC2S() implements CustomPacketPayload {

    public static final Type<VanityInterestC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "vanity_interest"));

    /**
     * The unit codec writes no bytes and always decodes to this one shared instance, so the record
     * carries no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VanityInterestC2S> CODEC = StreamCodec.unit(new VanityInterestC2S());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
