/*
 * Carries from client to server which streamer the display at a position should show, or that it
 * should show none. The wire form is the position, then a boolean presence flag, then the UUID
 * only when the flag is true.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server choice of the streamer shown on the display at pos; a null streamer clears it.
 */
public record DisplayStreamingC2S(
    BlockPos pos,
    UUID streamerUuid
) implements CustomPacketPayload {

    public static final Type<DisplayStreamingC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_streaming"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayStreamingC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, DisplayStreamingC2S payload) {
        buf.writeBlockPos(payload.pos);
        // The presence flag keeps "no streamer" distinct from any UUID.
        buf.writeBoolean(payload.streamerUuid != null);
        if (payload.streamerUuid != null) {
            buf.writeUUID(payload.streamerUuid);
        }
    }

    private static DisplayStreamingC2S read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // The flag must be read before the UUID: when it is false no UUID bytes follow, so reading
        // one anyway would take bytes that belong to the next field.
        UUID streamerUuid = buf.readBoolean() ? buf.readUUID() : null;
        return new DisplayStreamingC2S(pos, streamerUuid);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
