/*
 * Carries a player's chosen appearance name for the display block at a position from client to
 * server. The codec writes the position and then the name, and read takes them back in that same
 * order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server appearance name for the display at pos.
 */
public record DisplayAppearanceC2S(
    BlockPos pos,
    String appearance
) implements CustomPacketPayload {

    /**
     * The id is built from the namespace and the path, so both sides must build the same pair for
     * this payload to be matched.
     */
    public static final Type<DisplayAppearanceC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_appearance"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayAppearanceC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, DisplayAppearanceC2S payload) {
        buf.writeBlockPos(payload.pos);
        // A null appearance is sent as an empty string; the server treats empty as the default.
        buf.writeUtf(payload.appearance != null ? payload.appearance : "");
    }

    /**
     * readUtf returns exactly what write sent, so an appearance that was null on the client
     * arrives here as the empty string, never as null.
     */
    private static DisplayAppearanceC2S read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        String appearance = buf.readUtf();
        return new DisplayAppearanceC2S(pos, appearance);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
