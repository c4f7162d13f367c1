/*
 * Carries one slug string in a custom payload; the codec writes it as a single UTF string and
 * reads it back as it was written.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sent by the mod (C2S) to claim a vanity-URL slug. A null slug is written as an empty string.
 */
public record VanityClaimC2S(String slug) implements CustomPacketPayload {

    public static final Type<VanityClaimC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "vanity_claim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VanityClaimC2S> CODEC = StreamCodec.of(
            VanityClaimC2S::write, VanityClaimC2S::read);

    private static void write(RegistryFriendlyByteBuf buf, VanityClaimC2S payload) {
        // Because of this substitution, read never yields a null slug, and a receiver cannot tell
        // a null slug from an empty one.
        buf.writeUtf(payload.slug != null ? payload.slug : "");
    }

    private static VanityClaimC2S read(RegistryFriendlyByteBuf buf) {
        // Always yields a non-null string, which is empty when the sender had no slug.
        return new VanityClaimC2S(buf.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
