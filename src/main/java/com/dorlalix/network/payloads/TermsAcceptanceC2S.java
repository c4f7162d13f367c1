/*
 * Records a player's acceptance of the terms: the player's UUID, followed by the name, terms
 * version, age band and acceptance time, all as strings.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TermsAcceptanceC2S(
    UUID playerUuid,
    String playerName,
    String termsVersion,
    String ageBand,
    String acceptedAt
) implements CustomPacketPayload {
    
    public static final Type<TermsAcceptanceC2S> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "terms_acceptance"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, TermsAcceptanceC2S> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, TermsAcceptanceC2S payload) {
        // The UUID goes as two longs (16 bytes), then four length-prefixed strings that read takes
        // back in the same order. acceptedAt travels as plain text, and no parsing of the time
        // happens here.
        buf.writeUUID(payload.playerUuid);
        buf.writeUtf(payload.playerName);
        buf.writeUtf(payload.termsVersion);
        buf.writeUtf(payload.ageBand);
        buf.writeUtf(payload.acceptedAt);
    }

    private static TermsAcceptanceC2S read(RegistryFriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        String name = buf.readUtf();
        String termsVersion = buf.readUtf();
        String ageBand = buf.readUtf();
        String acceptedAt = buf.readUtf();
        return new TermsAcceptanceC2S(uuid, name, termsVersion, ageBand, acceptedAt);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
