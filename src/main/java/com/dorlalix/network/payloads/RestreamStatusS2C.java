/*
 * Reports restream state from server to client: a status string that is never null after decoding,
 * and an optional error string guarded by a presence flag.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RestreamStatusS2C(String status, String error) implements CustomPacketPayload {
    public static final Type<RestreamStatusS2C> TYPE = new Type<>(
            DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "restream_status")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RestreamStatusS2C> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, RestreamStatusS2C payload) {
        // A null status is turned into an empty string, while the error in the next steps keeps
        // its null through a presence flag, so the receiver sees absence differently for the two
        // fields.
        buf.writeUtf(payload.status != null ? payload.status : "");
        buf.writeBoolean(payload.error != null);
        if (payload.error != null) {
            buf.writeUtf(payload.error);
        }
    }

    private static RestreamStatusS2C read(RegistryFriendlyByteBuf buf) {
        String status = buf.readUtf();
        String error = buf.readBoolean() ? buf.readUtf() : null;
        return new RestreamStatusS2C(status, error);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
