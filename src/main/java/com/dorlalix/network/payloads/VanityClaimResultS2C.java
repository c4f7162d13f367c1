/*
 * Carries the outcome of a vanity slug claim: a status string that is always present and three
 * optional strings. Write and read must agree on the field order status, slug, url, message. The
 * package-private writeNullable and readNullable helpers do the presence-flag encoding that each
 * optional field uses.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Response to a {@link VanityClaimC2S} submission.
 *
 * <p>{@code status} is always written (null becomes an empty string); {@code slug},
 * {@code url} and {@code message} are nullable and each prefixed on the wire by a
 * presence flag.
 */
public record VanityClaimResultS2C(String status, String slug, String url, String message) implements CustomPacketPayload {

    public static final Type<VanityClaimResultS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "vanity_claim_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VanityClaimResultS2C> CODEC = StreamCodec.of(
            VanityClaimResultS2C::write, VanityClaimResultS2C::read);

    /**
     * The field order here is the wire contract that read depends on.
     */
    private static void write(RegistryFriendlyByteBuf buf, VanityClaimResultS2C payload) {
        // A null status reads back as an empty string, not null.
        buf.writeUtf(payload.status != null ? payload.status : "");
        writeNullable(buf, payload.slug);
        writeNullable(buf, payload.url);
        writeNullable(buf, payload.message);
    }

    private static VanityClaimResultS2C read(RegistryFriendlyByteBuf buf) {
        // Each readNullable call consumes a flag and, only if that flag is true, a string, so the
        // order must match the writeNullable calls.
        String status = buf.readUtf();
        String slug = readNullable(buf);
        String url = readNullable(buf);
        String message = readNullable(buf);
        return new VanityClaimResultS2C(status, slug, url, message);
    }

    /**
     * A null value writes only a false byte. A value of "abc" writes a true byte followed by the
     * UTF string "abc". The empty string is kept distinct from null.
     */
    static void writeNullable(RegistryFriendlyByteBuf buf, String value) {
        buf.writeBoolean(value != null);
        if (value != null) {
            buf.writeUtf(value);
        }
    }

    /**
     * When the flag is false, no string is consumed, so the next field starts at the following
     * byte.
     */
    static String readNullable(RegistryFriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.readUtf() : null;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
