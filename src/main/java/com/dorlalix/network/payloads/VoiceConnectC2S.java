package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Voice connection request sent by the mod (C2S).
 */
public record VoiceConnectC2S(UUID playerUuid) implements CustomPacketPayload {

    /**
     * The channel path must match the id the other side registers, under the shared
     * "dorlalix-server" namespace.
     */
    public static final Type<VoiceConnectC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "voice_connect"));

    /**
     * The wire format is only the UUID, written as two longs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoiceConnectC2S> CODEC = StreamCodec.of(
            VoiceConnectC2S::write, VoiceConnectC2S::read);

    private static void write(RegistryFriendlyByteBuf buf, VoiceConnectC2S payload) {
        buf.writeUUID(payload.playerUuid);
    }

    private static VoiceConnectC2S read(RegistryFriendlyByteBuf buf) {
        return new VoiceConnectC2S(buf.readUUID());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
