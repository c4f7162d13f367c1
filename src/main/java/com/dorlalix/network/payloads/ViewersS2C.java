/*
 * Sends from server to client the list of names of the players who see the streamer. It reuses the
 * count-prefixed string list helpers of VisibilityS2C.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client list of the names of players who currently see the streamer.
 */
public record ViewersS2C(List<String> viewerNames) implements CustomPacketPayload {

    public static final Type<ViewersS2C> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "viewers"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ViewersS2C> CODEC = StreamCodec.of(
            ViewersS2C::write, ViewersS2C::read);

    private static void write(RegistryFriendlyByteBuf buf, ViewersS2C payload) {
        // writeStrings reads the size of the list, so viewerNames must not be null.
        VisibilityS2C.writeStrings(buf, payload.viewerNames);
    }

    private static ViewersS2C read(RegistryFriendlyByteBuf buf) {
        // readStrings throws a DecoderException for a negative count or a count larger than the
        // bytes left; the word viewer names the list in that message.
        return new ViewersS2C(VisibilityS2C.readStrings(buf, "viewer"));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
