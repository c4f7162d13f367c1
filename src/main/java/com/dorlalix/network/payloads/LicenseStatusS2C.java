/*
 * Sends a licence state and an expiry string from server to client. Both fields go through the
 * nullable-string helpers of VanityClaimResultS2C, so each one can be null on the wire.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client licence state and expiry. Both fields are nullable, each behind a presence flag.
 */
public record LicenseStatusS2C(String state, String expiresAt) implements CustomPacketPayload {

    public static final Type<LicenseStatusS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "license_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LicenseStatusS2C> CODEC = StreamCodec.of(
            LicenseStatusS2C::write, LicenseStatusS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, LicenseStatusS2C payload) {
        VanityClaimResultS2C.writeNullable(buf, payload.state);
        VanityClaimResultS2C.writeNullable(buf, payload.expiresAt);
    }

    private static LicenseStatusS2C read(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments from left to right, so the first readNullable gives state and
        // the second gives expiresAt, the same order that write uses.
        return new LicenseStatusS2C(VanityClaimResultS2C.readNullable(buf), VanityClaimResultS2C.readNullable(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
