/*
 * Sends the client's streaming state, its list of track types and three OS metadata strings to the
 * server. The list is written as a 4-byte int count followed by the strings, and the OS strings
 * come after it. read mirrors that order and rejects an impossible count before allocating
 * anything.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// Sent to server with stream state, track types and OS metadata.
// os -> platform name
// osVersion -> version string
// osArch -> architecture
public record StreamUpdateC2S(boolean streaming, java.util.List<String> trackTypes, String os, String osVersion, String osArch) implements CustomPacketPayload {
    public static final Type<StreamUpdateC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "stream_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StreamUpdateC2S> CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, StreamUpdateC2S payload) {
        buf.writeBoolean(payload.streaming);
        // The count is a fixed 4-byte int rather than the VarInt used in EntitlementsS2C, so
        // writeInt here and readInt in read must stay paired.
        buf.writeInt(payload.trackTypes.size());
        for (String type : payload.trackTypes) {
            buf.writeUtf(type);
        }
        // Write OS metadata, empty string when null
        buf.writeUtf(payload.os == null ? "" : payload.os);
        buf.writeUtf(payload.osVersion == null ? "" : payload.osVersion);
        buf.writeUtf(payload.osArch == null ? "" : payload.osArch);
    }

    private static StreamUpdateC2S read(RegistryFriendlyByteBuf buf) {
        boolean streaming = buf.readBoolean();
        int size = buf.readInt();
        // Every string needs at least a one-byte length prefix, so a count larger than the
        // remaining bytes is impossible; for example, a size of 1000 with 40 bytes left throws a
        // DecoderException instead of allocating a large list.
        if (size < 0 || size > buf.readableBytes()) {
            throw new io.netty.handler.codec.DecoderException("Invalid track type count: " + size);
        }
        java.util.List<String> types = new java.util.ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            types.add(buf.readUtf());
        }
        // When the sender had null for an OS field, it reads back as an empty string, so on this
        // side an empty value stands for an unknown one.
        String os = buf.readUtf();
        String osVersion = buf.readUtf();
        String osArch = buf.readUtf();
        return new StreamUpdateC2S(streaming, types, os, osVersion, osArch);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
