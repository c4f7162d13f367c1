package com.dorlalix.client.livekit;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.capture.NativeDownloader;
import com.dorlalix.client.render.StreamTextureManager;
import com.dorlalix.client.screen.PostSessionCardScreen;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.StreamUpdateC2S;

import java.io.IOException;
import java.nio.file.Path;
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

/** Streaming: the camera, for the self view and the media room, and the video others publish there. */
public final class DorlaLixMedia {
    private static final Logger LOGGER = LoggerFactory.getLogger("DorlaLix Media");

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
        try {
            if (natives == null) throw new IOException("streaming setup has not finished");
            camera = StandInCamera.open(natives);
        } catch (IOException e) {
            Minecraft.getInstance().gui.getChat().addMessage(
                    Component.literal("[DorlaLix] Could not open the camera: " + e.getMessage()));
            return false;
        }
        streamStartedAt = System.currentTimeMillis();
        DorlaLixClientState.setStreaming(true);
        sendStreamUpdate(true);
        return true;
    }

    public static void stopStreaming() {
        long duration = endStream();
        if (duration < 0) return;
        sendStreamUpdate(false);
        Minecraft mc = Minecraft.getInstance();
        // Queued, so it opens after the menu that called this has finished with the screen.
        mc.execute(() -> mc.gui.setScreen(new PostSessionCardScreen(null, duration)));
    }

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

    /** Runs in the first HUD layer, on the render thread. */
    public static void pollAndFlushVideo() {
        // Everyone in the room publishes to everyone; only the live streamers are drawn.
        Set<UUID> keep = DorlaLixClientState.getLiveStreamers();
        for (UUID sender : PENDING.keySet()) {
            VideoFrame frame = PENDING.remove(sender);
            if (keep.contains(sender)) StreamTextureManager.update(sender, frame);
        }
        StreamTextureManager.retainOnly(keep);
    }

    public static void onToken(String url, String token, String error) {
        if (url == null) {
            LOGGER.warn("No media token: {}", error);
            return;
        }
        // The receiving thread must not wait on the media server.
        Thread t = new Thread(() -> {
            try {
                MediaRoom joined = MediaRoom.connect(url, token);
                joined.setFrameListener((identity, frame) -> PENDING.put(UUID.fromString(identity), frame));
                room = joined;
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
        if (r != null) r.disconnect();
    }

    /** The stream ends with the connection, so nothing is sent or shown. */
    public static void disconnect() {
        endStream();
        leaveRoom();
        PENDING.clear();
    }

    /** The session's length in ms, or -1 when nothing was streaming. */
    private static long endStream() {
        if (camera == null) return -1;
        camera.close();
        camera = null;
        DorlaLixClientState.setStreaming(false);
        return System.currentTimeMillis() - streamStartedAt;
    }

    private static void sendStreamUpdate(boolean streaming) {
        if (DorlaLixClientState.isLocalMirror()) return;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new StreamUpdateC2S(
                streaming, streaming ? List.of("video") : List.of(),
                System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")));
    }
}
