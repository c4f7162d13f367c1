// Stand-in for Fabric API's PacketSender: sends payloads back on a connection.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends payloads on one connection. */
public interface PacketSender {
    void sendPacket(CustomPacketPayload payload);
}
