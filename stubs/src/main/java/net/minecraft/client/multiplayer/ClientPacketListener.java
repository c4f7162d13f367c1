// Stand-in for Minecraft's ClientPacketListener: the client's side of a play connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.Connection;

/** The joined server as the client sees it: its connection and tab list. */
public class ClientPacketListener {
    private final Connection connection = new Connection();
    private final List<PlayerInfo> onlinePlayers = new ArrayList<>();

    public Connection getConnection() {
        return connection;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return onlinePlayers;
    }
}
