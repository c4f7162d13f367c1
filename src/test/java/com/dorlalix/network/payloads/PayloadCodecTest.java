/*
 * Checks the StreamCodec of each payload record by encoding into a fresh RegistryFriendlyByteBuf
 * and decoding it back. roundTrip also asserts that decode consumes every byte encode wrote, so a
 * field that is written but not read fails here. assertRejected fills a buffer by hand and expects
 * DecoderException. The expected values record each codec's null rules: some fields keep null
 * through a presence flag, others come back as an empty string or a fixed default.
 */
package com.dorlalix.network.payloads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

/** The wire rules of the payloads: presence flags, null defaults and forged counts. */
class PayloadCodecTest {

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.create();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "every byte written is read back");
        return decoded;
    }

    private static void assertRejected(StreamCodec<RegistryFriendlyByteBuf, ?> codec, Consumer<RegistryFriendlyByteBuf> forged) {
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.create();
        forged.accept(buf);
        assertThrows(DecoderException.class, () -> codec.decode(buf));
    }

    @Test
    void presenceFlagsKeepNullApartFromEmpty() {
        // The first field goes out null and comes back "", while the second and fourth stay null,
        // so only some fields carry a presence flag.
        assertEquals(new VanityClaimResultS2C("", null, "", null),
                roundTrip(VanityClaimResultS2C.CODEC, new VanityClaimResultS2C(null, null, "", null)));
        // A null status decodes as "ERROR", and the null second field stays null.
        assertEquals(new ExtensionRequestResultS2C("ERROR", null),
                roundTrip(ExtensionRequestResultS2C.CODEC, new ExtensionRequestResultS2C(null, null)));
        assertEquals(new TokenResponseS2C(null, null, "media not configured"),
                roundTrip(TokenResponseS2C.CODEC, new TokenResponseS2C(null, null, "media not configured")));
        assertEquals(new EntitlementsS2C(null, List.of("VANITY_URL")),
                roundTrip(EntitlementsS2C.CODEC, new EntitlementsS2C(null, List.of("VANITY_URL"))));
        UUID id = UUID.randomUUID();
        // Negative x and y and a large z check that the position survives encoding.
        BlockPos pos = new BlockPos(-5, -60, 300000);
        assertEquals(new DisplayStreamingC2S(pos, null), roundTrip(DisplayStreamingC2S.CODEC, new DisplayStreamingC2S(pos, null)));
        // A non-null streamer UUID comes back equal.
        assertEquals(id, roundTrip(DisplayStreamingC2S.CODEC, new DisplayStreamingC2S(pos, id)).streamerUuid());
    }

    @Test
    void voiceConnectErrorDropsTheConfig() {
        // When the error is set, the decoded grant keeps only the error and drops the secret,
        // relay and numbers. The comparison goes through toString because record equals compares
        // the byte array field by identity.
        VoiceConnectS2C error = roundTrip(VoiceConnectS2C.CODEC, new VoiceConnectS2C(new byte[] {1}, "relay", 7, 1200, 5000, 32, "no relay"));
        assertEquals(new VoiceConnectS2C(null, null, 0, 0, 0, 0, "no relay").toString(), error.toString());
        VoiceConnectS2C grant = roundTrip(VoiceConnectS2C.CODEC, new VoiceConnectS2C(new byte[] {1, 2}, "relay", 7, 1200, 5000, 32, null));
        // Without an error, the secret bytes and proximityRange 32 come through.
        assertArrayEquals(new byte[] {1, 2}, grant.secret());
        assertEquals(32, grant.proximityRange());
    }

    @Test
    void nullStringsGoOutEmpty() {
        // Null strings arrive as "", so the decoded records equal ones built with empty strings.
        assertEquals(new RestreamC2S(false, "", ""), roundTrip(RestreamC2S.CODEC, new RestreamC2S(false, null, null)));
        assertEquals(new StreamUpdateC2S(true, List.of("video"), "", "", ""),
                roundTrip(StreamUpdateC2S.CODEC, new StreamUpdateC2S(true, List.of("video"), null, null, null)));
        assertEquals(new ShaderTelemetryC2S("", true, false, true, false),
                roundTrip(ShaderTelemetryC2S.CODEC, new ShaderTelemetryC2S(null, true, false, true, false)));
    }

    @Test
    void displaySettingsKeepTheirOrder() {
        // Sixteen components with distinct values within each type, so swapping two fields of the
        // same type would break equality.
        DisplaySettingsC2S settings = new DisplaySettingsC2S(new BlockPos(1, 64, 1), 3, 2, 0.8f, 0.9f, -90, 15, 4, -2, 1, 5, 6, 7, "PROXIMITY", true, false);
        assertEquals(settings, roundTrip(DisplaySettingsC2S.CODEC, settings));
    }

    @Test
    void forgedCountsAreRejected() {
        // A false flag, then a claimed count of 1000 with only one string behind it.
        assertRejected(EntitlementsS2C.CODEC, buf -> {
            buf.writeBoolean(false);
            buf.writeVarInt(1000);
            buf.writeUtf("x");
        });
        assertRejected(StreamUpdateC2S.CODEC, buf -> {
            buf.writeBoolean(true);
            // After the true flag, an int count of -1.
            buf.writeInt(-1);
        });
        // Integer.MAX_VALUE read as the leading count.
        assertRejected(SupportClickC2S.CODEC, buf -> buf.writeInt(Integer.MAX_VALUE));
        // A count of 50 with no entries after it.
        assertRejected(ViewersS2C.CODEC, buf -> buf.writeVarInt(50));
    }
}
