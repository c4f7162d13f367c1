/*
 * Reports the client's shader setup and activity: the shader pack name, a flag named irisPresent,
 * and flags for streaming, viewing and essential. The name is a length-prefixed string and each
 * flag is one byte, all written and read in component order.
 */
package com.dorlalix.network.payloads;

import com.dorlalix.compat.DorlaLixVersionAdapter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShaderTelemetryC2S(
        String shaderPack,
        boolean irisPresent,
        boolean streaming,
        boolean viewing,
        boolean essential
) implements CustomPacketPayload {
    public static final Type<ShaderTelemetryC2S> TYPE = new Type<>(DorlaLixVersionAdapter.INSTANCE.createId("dorlalix-server", "shader_telemetry"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShaderTelemetryC2S> CODEC = StreamCodec.of((buf, payload) -> write(buf, payload), buf -> read(buf));

    private static void write(RegistryFriendlyByteBuf buf, ShaderTelemetryC2S payload) {
        // An absent shader pack is encoded as an empty string, so decoding never produces null for
        // shaderPack.
        buf.writeUtf(payload.shaderPack != null ? payload.shaderPack : "");
        buf.writeBoolean(payload.irisPresent);
        buf.writeBoolean(payload.streaming);
        buf.writeBoolean(payload.viewing);
        buf.writeBoolean(payload.essential);
    }

    /**
     * The four booleans carry no labels on the wire, so read must take them in exactly the order
     * write emitted them; swapping two would quietly exchange their values and raise no error.
     */
    private static ShaderTelemetryC2S read(RegistryFriendlyByteBuf buf) {
        String shaderPack = buf.readUtf();
        boolean irisPresent = buf.readBoolean();
        boolean streaming = buf.readBoolean();
        boolean viewing = buf.readBoolean();
        boolean essential = buf.readBoolean();
        return new ShaderTelemetryC2S(shaderPack, irisPresent, streaming, viewing, essential);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
