/*
 * Delivers a player's tier and list of entitlements from server to client. The tier is optional,
 * so a boolean presence flag comes before it and a null tier comes back as null. The list goes as
 * a VarInt count followed by that many strings.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// Server -> client: the player's tier (may be null) and list of entitlements.
public record EntitlementsS2C(String tier, java.util.List<String> entitlements) implements CustomPacketPayload {
    
    public static final Type<EntitlementsS2C> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "entitlements"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, EntitlementsS2C> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, EntitlementsS2C payload) {
        buf.writeBoolean(payload.tier != null);
        if (payload.tier != null) buf.writeUtf(payload.tier);
        buf.writeVarInt(payload.entitlements.size());
        for (String e : payload.entitlements) buf.writeUtf(e);
    }

    private static EntitlementsS2C read(RegistryFriendlyByteBuf buf) {
        String tier = buf.readBoolean() ? buf.readUtf() : null;
        int n = buf.readVarInt();
        // Each string needs at least one byte for its length prefix, so a count above the
        // remaining bytes cannot be valid; for example, a count of 10 with 6 bytes left is
        // rejected before an ArrayList of that capacity is allocated. A negative count is rejected
        // too.
        if (n < 0 || n > buf.readableBytes()) {
            throw new io.netty.handler.codec.DecoderException("Invalid entitlement count: " + n);
        }
        java.util.List<String> entitlements = new java.util.ArrayList<>(n);
        for (int i = 0; i < n; i++) entitlements.add(buf.readUtf());
        return new EntitlementsS2C(tier, entitlements);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
