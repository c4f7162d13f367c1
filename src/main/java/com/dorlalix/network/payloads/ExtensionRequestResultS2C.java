/*
 * Returns the server's answer to an extension request as a status string and an optional message.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ExtensionRequestResultS2C(
    String status,
    String message
) implements CustomPacketPayload {

    public static final Type<ExtensionRequestResultS2C> TYPE = new Type<>(
        DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "extension_request_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ExtensionRequestResultS2C> CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, ExtensionRequestResultS2C payload) {
        // A null status is replaced with "ERROR", so the client never decodes a null status, and a
        // missing value reads as that fallback.
        buf.writeUtf(payload.status != null ? payload.status : "ERROR");
        // The message, unlike the status, stays null across the wire: a presence boolean is
        // written first, and the string follows only when it is true, matching the conditional
        // read in read.
        buf.writeBoolean(payload.message != null);
        if (payload.message != null) {
            buf.writeUtf(payload.message);
        }
    }

    private static ExtensionRequestResultS2C read(RegistryFriendlyByteBuf buf) {
        String status = buf.readUtf();
        String message = buf.readBoolean() ? buf.readUtf() : null;
        return new ExtensionRequestResultS2C(status, message);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
