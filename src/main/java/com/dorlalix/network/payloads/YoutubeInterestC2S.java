package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sent by the mod (C2S) to signal interest in YouTube streaming.
 * Empty payload; any arrival on this channel is the signal.
 */
public record YoutubeInterestC2S() implements CustomPacketPayload {

    public static final Type<YoutubeInterestC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "youtube_interest"));

    /**
     * The unit codec writes nothing and every decode returns this one instance. Only arrival on
     * the youtube_interest channel carries meaning.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, YoutubeInterestC2S> CODEC = StreamCodec.unit(new YoutubeInterestC2S());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
