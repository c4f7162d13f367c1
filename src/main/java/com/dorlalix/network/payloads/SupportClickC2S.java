/*
 * Tells the server which support kinds were clicked and whether the player was viewing. The kinds
 * list goes first, as a 4-byte count followed by the strings, and the viewing flag comes last.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SupportClickC2S(
    List<String> kinds,
    boolean viewing
) implements CustomPacketPayload {
    
    public static final Type<SupportClickC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "support_click"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, SupportClickC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, SupportClickC2S payload) {
        // Write list size as int
        buf.writeInt(payload.kinds.size());
        // Write each string
        for (String k : payload.kinds) {
            buf.writeUtf(k);
        }
        // The viewing flag follows the variable-length list, so where it sits depends on every
        // string before it, and read can only reach it after consuming all the kinds.
        buf.writeBoolean(payload.viewing);
    }

    private static SupportClickC2S read(RegistryFriendlyByteBuf buf) {
        // Read list size
        int size = buf.readInt();
        // A negative count, or one above the remaining bytes, is rejected; with 2 bytes left, a
        // count of 3 fails because three strings need at least three length-prefix bytes.
        if (size < 0 || size > buf.readableBytes()) {
            throw new io.netty.handler.codec.DecoderException("Invalid kind count: " + size);
        }
        List<String> kinds = new java.util.ArrayList<>(size);
        // Read each string
        for (int i = 0; i < size; i++) {
            kinds.add(buf.readUtf());
        }
        boolean viewing = buf.readBoolean();
        return new SupportClickC2S(kinds, viewing);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
