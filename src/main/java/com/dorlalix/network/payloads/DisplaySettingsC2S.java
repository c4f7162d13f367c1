/*
 * Packs every setting of the display block at pos into one client-to-server message: size,
 * brightness and opacity, orientation, projection offsets with their fine adjustments, audio mode
 * and two flags. write and read mirror each other field by field. After the block position come 48
 * fixed bytes (ten 4-byte ints and two 4-byte floats), then the length-prefixed audio mode string
 * and two booleans. Values are sent exactly as given; nothing here checks their range.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DisplaySettingsC2S(
    BlockPos pos,
    int displayWidth,
    int displayHeight,
    float brightness,
    float opacity,
    int rotation,
    int pitch,
    int projectionDistance,
    int horizontalOffset,
    int verticalOffset,
    int projectionFine,
    int horizontalFine,
    int verticalFine,
    String audioMode,
    boolean autoConnect,
    boolean autoCrop
) implements CustomPacketPayload {
    
    public static final Type<DisplaySettingsC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "display_settings"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, DisplaySettingsC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    /**
     * This order is the wire format: a field added or moved here must change at the same spot in
     * read, because nothing in the stream labels the fields.
     */
    private static void write(RegistryFriendlyByteBuf buf, DisplaySettingsC2S payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeInt(payload.displayWidth);
        buf.writeInt(payload.displayHeight);
        buf.writeFloat(payload.brightness);
        buf.writeFloat(payload.opacity);
        buf.writeInt(payload.rotation);
        buf.writeInt(payload.pitch);
        buf.writeInt(payload.projectionDistance);
        buf.writeInt(payload.horizontalOffset);
        buf.writeInt(payload.verticalOffset);
        buf.writeInt(payload.projectionFine);
        buf.writeInt(payload.horizontalFine);
        buf.writeInt(payload.verticalFine);
        // audioMode is the only variable-length field, so where the two booleans after it sit in
        // the stream depends on the string's length.
        buf.writeUtf(payload.audioMode);
        buf.writeBoolean(payload.autoConnect);
        buf.writeBoolean(payload.autoCrop);
    }

    private static DisplaySettingsC2S read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int displayWidth = buf.readInt();
        int displayHeight = buf.readInt();
        float brightness = buf.readFloat();
        float opacity = buf.readFloat();
        int rotation = buf.readInt();
        int pitch = buf.readInt();
        int projectionDistance = buf.readInt();
        int horizontalOffset = buf.readInt();
        int verticalOffset = buf.readInt();
        int projectionFine = buf.readInt();
        int horizontalFine = buf.readInt();
        int verticalFine = buf.readInt();
        String audioMode = buf.readUtf();
        boolean autoConnect = buf.readBoolean();
        boolean autoCrop = buf.readBoolean();
        // The arguments are positional and must follow the record component order, which here is
        // also the wire order.
        return new DisplaySettingsC2S(
            pos, displayWidth, displayHeight, brightness, opacity, 
            rotation, pitch, projectionDistance, horizontalOffset, verticalOffset,
            projectionFine, horizontalFine, verticalFine, audioMode, autoConnect, autoCrop
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
