/*
 * Asks the server to start or stop restreaming and carries the ingest URL and stream key. Both
 * strings are sent even when start is false.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RestreamC2S(boolean start, String ingestUrl, String streamKey) implements CustomPacketPayload {
    public static final Type<RestreamC2S> TYPE = new Type<>(
            DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "restream")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RestreamC2S> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, RestreamC2S payload) {
        buf.writeBoolean(payload.start);
        // Null becomes an empty string for both fields, so read never returns null for them, and
        // on the receiving side an empty string is the only sign that no value was given.
        buf.writeUtf(payload.ingestUrl != null ? payload.ingestUrl : "");
        buf.writeUtf(payload.streamKey != null ? payload.streamKey : "");
    }

    private static RestreamC2S read(RegistryFriendlyByteBuf buf) {
        boolean start = buf.readBoolean();
        String ingestUrl = buf.readUtf();
        String streamKey = buf.readUtf();
        return new RestreamC2S(start, ingestUrl, streamKey);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
