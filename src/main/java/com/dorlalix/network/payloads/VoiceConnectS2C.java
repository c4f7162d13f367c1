/*
 * Carries either an error message or a full voice connection config: a secret, a relay host and
 * port, an MTU, a keep-alive interval and a proximity range. A leading boolean on the wire selects
 * which of the two forms follows, and read branches on it in the same way.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Response with voice connection secret and relay config, or an error message.
 */
public record VoiceConnectS2C(byte[] secret, String relayHost, int relayPort, int mtu, int keepAliveMs, int proximityRange, String error) implements CustomPacketPayload {

    public static final Type<VoiceConnectS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "voice_connect_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VoiceConnectS2C> CODEC = StreamCodec.of(
            VoiceConnectS2C::write, VoiceConnectS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, VoiceConnectS2C payload) {
        // If error is non-null, only the message is sent. The secret and relay fields are dropped
        // even if they were set.
        buf.writeBoolean(payload.error != null);
        if (payload.error != null) {
            buf.writeUtf(payload.error);
        } else {
            // writeByteArray length-prefixes the secret, so readByteArray knows how many bytes to
            // take.
            buf.writeByteArray(payload.secret);
            buf.writeUtf(payload.relayHost);
            buf.writeInt(payload.relayPort);
            buf.writeInt(payload.mtu);
            buf.writeInt(payload.keepAliveMs);
            buf.writeInt(payload.proximityRange);
        }
    }

    private static VoiceConnectS2C read(RegistryFriendlyByteBuf buf) {
        boolean hasError = buf.readBoolean();
        if (hasError) {
            // In the error form, the numeric fields come back as 0 and the secret and host as
            // null, so a receiver should check error first.
            return new VoiceConnectS2C(null, null, 0, 0, 0, 0, buf.readUtf());
        }
        // Java evaluates constructor arguments from left to right, so these reads consume the
        // fields in the order write produced them.
        return new VoiceConnectS2C(buf.readByteArray(), buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), null);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
