/*
 * Carries a trial's remaining and total minutes plus a request-pending flag as a custom payload.
 * The codec writes the two doubles and then the boolean, and read must take them back in that same
 * order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TrialStatusS2C(double minutesRemaining, double minutesTotal,
                             boolean requestPending) implements CustomPacketPayload {

    public static final Type<TrialStatusS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "trial_status"));

    /**
     * Pairs write and read into one codec, so both ends of the channel must use this layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrialStatusS2C> CODEC = StreamCodec.of(
            TrialStatusS2C::write, TrialStatusS2C::read);

    /**
     * Puts 17 bytes on the wire: two 8-byte doubles, then a 1-byte boolean. For example, 12.5
     * remaining of 60 total with no pending request is sent as 12.5, 60.0, false.
     */
    private static void write(RegistryFriendlyByteBuf buf, TrialStatusS2C payload) {
        buf.writeDouble(payload.minutesRemaining);
        buf.writeDouble(payload.minutesTotal);
        buf.writeBoolean(payload.requestPending);
    }

    /**
     * Must read in the same order that write uses, or the remaining and total values would be
     * swapped.
     */
    private static TrialStatusS2C read(RegistryFriendlyByteBuf buf) {
        double remaining = buf.readDouble();
        double total = buf.readDouble();
        boolean pending = buf.readBoolean();
        return new TrialStatusS2C(remaining, total, pending);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
