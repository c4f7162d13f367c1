package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client notice that a streamer came into or left the player's range, with the
 * streamer's name and published track types.
 */
public record VisibilityS2C(UUID streamerUuid, String name, boolean visible, List<String> trackTypes) implements CustomPacketPayload {

    public static final Type<VisibilityS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "visibility"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VisibilityS2C> CODEC = StreamCodec.of(
            VisibilityS2C::write, VisibilityS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, VisibilityS2C payload) {
        buf.writeUUID(payload.streamerUuid);
        // A null name is sent as an empty string, so the reader always gets a non-null name.
        buf.writeUtf(payload.name != null ? payload.name : "");
        buf.writeBoolean(payload.visible);
        writeStrings(buf, payload.trackTypes);
    }

    private static VisibilityS2C read(RegistryFriendlyByteBuf buf) {
        UUID streamerUuid = buf.readUUID();
        String name = buf.readUtf();
        boolean visible = buf.readBoolean();
        return new VisibilityS2C(streamerUuid, name, visible, readStrings(buf, "track type"));
    }

    /** A VarInt count, then each string; the list must be non-null. */
    static void writeStrings(RegistryFriendlyByteBuf buf, List<String> values) {
        buf.writeVarInt(values.size());
        for (String value : values) buf.writeUtf(value);
    }

    static List<String> readStrings(RegistryFriendlyByteBuf buf, String what) {
        int n = buf.readVarInt();
        // Each string needs at least its one-byte length prefix, so a larger count is forged and
        // is rejected before the list is sized.
        if (n < 0 || n > buf.readableBytes()) {
            throw new io.netty.handler.codec.DecoderException("Invalid " + what + " count: " + n);
        }
        List<String> values = new ArrayList<>(n);
        for (int i = 0; i < n; i++) values.add(buf.readUtf());
        return values;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
