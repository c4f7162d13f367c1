package com.dorlalix.client.livekit;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.capture.NativeDownloader;
import com.dorlalix.client.render.StreamTextureManager;
import com.dorlalix.client.screen.PostSessionCardScreen;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.StreamUpdateC2S;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.camera.StandInCamera;
import standin.media.MediaRoom;
import standin.media.VideoFrame;

/**
 * The client's side of streaming: captures the camera for the self view, publishes it to the
 * media room and gathers the video other streamers publish there. The room connection itself is
 * opened by {@link #onToken} and kept or left by {@link com.dorlalix.client.MultipartyGate}.
 */
public final class DorlaLixMedia {
    private static final Logger LOGGER = LoggerFactory.getLogger("DorlaLix Media");
    private static final List<String> TRACKS = List.of("video");

    // Camera state is touched on the client thread only.
    private static StandInCamera camera;
    private static long streamStartedAt;

    private static volatile MediaRoom room;
    // Frames arrive on the room's reader thread; only the newest per sender is worth drawing.
    private static final Map<UUID, VideoFrame> PENDING = new ConcurrentHashMap<>();

    private DorlaLixMedia() {}

    /** Opens the camera and announces the stream; false (with a chat line) when it cannot. */
    public static boolean startStreaming() {
        if (camera != null) return true;
        Path natives = NativeDownloader.getExtractedDir();
        if (natives == null) {
            chat("Streaming setup has not finished; open the DorlaLix menu to run it.");
            return false;
        }
        try {
            camera = StandInCamera.open(natives);
        } catch (IOException e) {
            LOGGER.warn("Camera unavailable: {}", e.getMessage());
            chat("Could not open the camera: " + e.getMessage());
            return false;
        }
        streamStartedAt = System.currentTimeMillis();
        DorlaLixClientState.setStreaming(true);
        sendStreamUpdate(true);
        LOGGER.info("Streaming started");
        return true;
    }

    /** Ends the stream and shows how long it lasted. */
    public static void stopStreaming() {
        long duration = endStream();
        if (duration < 0) return;
        sendStreamUpdate(false);
        LOGGER.info("Streaming stopped after {} ms", duration);
        Minecraft mc = Minecraft.getInstance();
        // Queued, so it opens after the menu that called this has finished with the screen.
        mc.execute(() -> mc.gui.setScreen(new PostSessionCardScreen(null, duration)));
    }

    public static boolean isStreaming() {
        return camera != null;
    }

    /** Grabs a camera frame each client tick and publishes it while the room is joined. */
    public static void tick() {
        if (camera == null) return;
        VideoFrame frame;
        try {
            frame = new VideoFrame(StandInCamera.WIDTH, StandInCamera.HEIGHT, camera.grab());
        } catch (IOException e) {
            LOGGER.warn("Camera stopped: {}", e.getMessage());
            stopStreaming();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) PENDING.put(mc.player.getUUID(), frame);
        MediaRoom r = room;
        if (r == null || !r.isConnected()) return;
        try {
            r.publish(frame);
        } catch (IOException e) {
            // The gate sees the room gone and asks for a new token.
            LOGGER.warn("Media room lost: {}", e.getMessage());
            r.disconnect();
        }
    }

    /** Moves the newest frames into textures; runs in the first HUD layer, on the render thread. */
    public static void pollAndFlushVideo() {
        // Everyone in the room publishes to everyone; only streamers the server shows us are drawn.
        Set<UUID> keep = new HashSet<>(DorlaLixClientState.getVisibleStreamers().keySet());
        Minecraft mc = Minecraft.getInstance();
        if (isStreaming() && mc.player != null) keep.add(mc.player.getUUID());
        for (UUID sender : Set.copyOf(PENDING.keySet())) {
            VideoFrame frame = PENDING.remove(sender);
            if (frame != null && keep.contains(sender)) StreamTextureManager.update(sender, frame);
        }
        StreamTextureManager.retainOnly(keep);
    }

    /**
     * The server's answer to {@code RequestTokenC2S}. Joins the room on a background thread, so the
     * caller's thread never waits on the media server.
     */
    public static void onToken(String url, String token, String error) {
        if (error != null && !error.isEmpty() || url == null || url.isEmpty()) {
            LOGGER.warn("No media token: {}", error);
            return;
        }
        Thread t = new Thread(() -> {
            try {
                MediaRoom joined = MediaRoom.connect(url, token);
                joined.setFrameListener(DorlaLixMedia::onRemoteFrame);
                MediaRoom old = room;
                room = joined;
                if (old != null) old.disconnect();
                LOGGER.info("Joined media room at {}", url);
            } catch (IOException e) {
                LOGGER.warn("Could not join media room: {}", e.getMessage());
            }
        }, "DorlaLix-MediaJoin");
        t.setDaemon(true);
        t.start();
    }

    public static boolean isRoomJoined() {
        MediaRoom r = room;
        return r != null && r.isConnected();
    }

    public static void leaveRoom() {
        MediaRoom r = room;
        room = null;
        if (r != null) {
            r.disconnect();
            LOGGER.info("Left media room");
        }
    }

    /** Leaving the server: the stream ends with the connection, so nothing is sent or shown. */
    public static void disconnect() {
        endStream();
        leaveRoom();
        PENDING.clear();
    }

    private static void onRemoteFrame(String identity, VideoFrame frame) {
        try {
            PENDING.put(UUID.fromString(identity), frame);
        } catch (IllegalArgumentException e) {
            LOGGER.debug("Frame from non-player identity {}", identity);
        }
    }

    /** Closes the camera; the session's length in ms, or -1 when nothing was streaming. */
    private static long endStream() {
        if (camera == null) return -1;
        camera.close();
        camera = null;
        DorlaLixClientState.setStreaming(false);
        return System.currentTimeMillis() - streamStartedAt;
    }

    private static void sendStreamUpdate(boolean streaming) {
        // Without the mod on the server (local mirror) there is no one to tell.
        if (DorlaLixClientState.isLocalMirror()) return;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new StreamUpdateC2S(
                streaming, streaming ? TRACKS : List.of(),
                System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")));
    }

    private static void chat(String text) {
        Minecraft mc = Minecraft.getInstance();
        mc.gui.getChat().addMessage(Component.literal("[DorlaLix] " + text));
    }
}
