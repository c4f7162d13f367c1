// Stand-in for Minecraft's (integrated) server: one level, a player list and a task queue.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The server: ticks only when the host tells it to. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public String getMotd() {
        return "A Minecraft Server";
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the host fires the tick events around it. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
