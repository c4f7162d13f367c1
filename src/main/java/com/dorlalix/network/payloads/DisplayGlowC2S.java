/*
 * Sends a display's glow toggle and intensity from client to server for the block at pos. write
 * emits the position, then the flag, then the intensity, and read takes them back in that same
 * order; swapping any two steps would shift every later field.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplayGlowC2S(
    BlockPos pos,
    boolean glowEnabled,
    int glowIntensity
) implements CustomPacketPayload {
    
    public static final Type<DisplayGlowC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_glow"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, DisplayGlowC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, DisplayGlowC2S payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeBoolean(payload.glowEnabled);
        // A VarInt uses one byte for values 0 to 127, so a small intensity stays small on the
        // wire; a negative value is still accepted but takes five bytes.
        buf.writeVarInt(payload.glowIntensity);
    }

    private static DisplayGlowC2S read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        boolean glowEnabled = buf.readBoolean();
        int glowIntensity = buf.readVarInt();
        return new DisplayGlowC2S(pos, glowEnabled, glowIntensity);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
