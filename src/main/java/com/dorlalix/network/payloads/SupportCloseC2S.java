/*
 * Sends how many seconds the support view was open when it closed, as a single 4-byte int.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SupportCloseC2S(
    int viewSeconds
) implements CustomPacketPayload {
    
    public static final Type<SupportCloseC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "support_close"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, SupportCloseC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, SupportCloseC2S payload) {
        // writeInt always takes four bytes whatever the value, so the body of this payload is
        // exactly four bytes; a negative value passes through unchanged, since nothing here checks
        // its range.
        buf.writeInt(payload.viewSeconds);
    }

    private static SupportCloseC2S read(RegistryFriendlyByteBuf buf) {
        int viewSeconds = buf.readInt();
        return new SupportCloseC2S(viewSeconds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
