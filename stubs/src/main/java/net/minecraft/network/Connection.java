// Stand-in for Minecraft's Connection: the client's link to the server.
package net.minecraft.network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/** The network connection; the integrated server is reached at localhost. */
public class Connection {
    public SocketAddress getRemoteAddress() {
        return InetSocketAddress.createUnresolved("localhost", 25565);
    }
}
