// Stand-in for the Minecraft client: the state the mod reads, and a task queue run each tick.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

/** The client. The host creates it once and drives it. */
public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final ToastManager toastManager = new ToastManager();
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** A new screen may replace the open one unless that one refuses to close on Escape. */
    public boolean canInterruptScreen() {
        return gui.screen() == null || gui.screen().shouldCloseOnEsc();
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
