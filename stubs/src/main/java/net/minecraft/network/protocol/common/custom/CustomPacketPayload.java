// Stand-in for Minecraft's CustomPacketPayload: a mod payload with a typed channel id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A payload sent on a custom channel. */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
