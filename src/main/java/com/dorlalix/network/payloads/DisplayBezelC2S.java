/*
 * Carries a client's request to show or hide the bezel of the display at a block position, encoded
 * as a block position followed by one boolean. CODEC sends encoding through write and decoding
 * through read, which must keep the same field order. type() returns the shared TYPE so the
 * networking layer can match an incoming payload with this codec.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplayBezelC2S(
    BlockPos pos,
    boolean showBezel
) implements CustomPacketPayload {
    
    public static final Type<DisplayBezelC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_bezel"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayBezelC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, DisplayBezelC2S payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeBoolean(payload.showBezel);
    }

    private static DisplayBezelC2S read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        boolean showBezel = buf.readBoolean();
        return new DisplayBezelC2S(pos, showBezel);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
