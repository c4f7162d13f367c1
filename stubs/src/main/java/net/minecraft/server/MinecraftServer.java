// Stand-in for Minecraft's (integrated) server: one level, a player list and a task queue.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The server: ticks only when the host tells it to. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public String getMotd() {
        return "A Minecraft Server";
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task on the server thread at its next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One tick: queued tasks first, then time moves. The host fires the tick events around it. */
    public void tickServer() {
        Runnable task;
        while (true) {
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
        tickCount++;
        overworld.advanceTime();
    }
}
