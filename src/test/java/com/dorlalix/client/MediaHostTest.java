/*
 * Shared fixture for test classes that need a running host and a media room. Once per class, start
 * launches a MediaRoomServer with KEY, sets its URL and key as system properties, starts the host
 * as Alex in a fresh temp directory, and ticks it five times; stop shuts both down afterwards.
 * Subclasses join players to the room with join, push frames with publishBlue, and poll with
 * tickUntil, and all three rely on the static fields set in start.
 */
package com.dorlalix.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import standin.media.*;

/** The stand-in host, joined by Alex, with the media room stand-in, for one test class. */
public abstract class MediaHostTest {
    protected static final String KEY = "media-key";
    protected static MediaRoomServer media;
    protected static Path dir;
    protected static Main host;

    @BeforeAll
    static void start() throws Exception {
        media = MediaRoomServer.start(KEY);
        // These properties are set ahead of Main.start below, in this order.
        System.setProperty("dorlalix.mediaUrl", media.url());
        System.setProperty("dorlalix.mediaKey", KEY);
        dir = Files.createTempDirectory("media-host");
        host = Main.start("Alex", dir);
        host.tick(5);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        media.close();
    }

    protected static MediaRoom join(ServerPlayer player, String key) throws IOException {
        // The token uses the key passed in rather than KEY, so a caller can hand in a wrong key
        // and expect connect to refuse it. The player's UUID string is the identity, and the
        // remaining arguments are fixed.
        return MediaRoom.connect(media.url(), AccessToken.create(key, player.getUUID().toString(), "dorlalix", 600));
    }

    protected static void publishBlue(MediaRoom room) {
        // One int per pixel of a 16x9 frame, 144 entries, all set to the same ARGB value.
        int[] blue = new int[16 * 9];
        Arrays.fill(blue, 0xFF3366CC);
        try {
            room.publish(new VideoFrame(16, 9, blue));
        } catch (IOException e) {
            // IOException is rethrown as AssertionError so the method can run inside a
            // BooleanSupplier lambda, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** At most 10 s of wall time. */
    protected static void tickUntil(BooleanSupplier done, String what) throws InterruptedException {
        // 500 rounds of one tick plus a 20 ms sleep give the 10 s bound. The condition is checked
        // once more after the loop, so the assertion reports the final state.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(20);
        }
        Assertions.assertTrue(done.getAsBoolean(), what);
    }
}
