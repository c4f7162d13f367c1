/*
 * End-to-end streaming checks on the shared host from MediaHostTest. Other players are added at
 * fixed positions, join the media room with their own MediaRoom, and announce going live with
 * StreamUpdateC2S. The tests then tick until frames reach the room, a billboard quad is drawn in
 * the world, or HUD text appears, reading the host's recorded draw calls through drawn. The host
 * and the client state outlive a single test, so the tests end by sending a not-live update or
 * disconnecting.
 */
package com.dorlalix.client.livekit;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.MediaHostTest;
import com.dorlalix.client.capture.NativeDownloader;
import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.client.render.StreamTextureManager;
import com.dorlalix.client.screen.PostSessionCardScreen;
import com.dorlalix.network.payloads.StreamUpdateC2S;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import standin.media.*;

/** Alex streams his camera to Sam through the media room, and sees Sam's video over Sam. */
class StreamingTest extends MediaHostTest {
    /**
     * Matches on substrings of the recorded draw call strings, so a caller can match a prefix such
     * as the texture name without giving position and size.
     */
    static boolean drawn(List<String> calls, String part) {
        return calls.stream().anyMatch(c -> c.contains(part));
    }

    @Test
    void cameraReachesOtherParticipantsAndTheirVideoIsDrawn() throws Exception {
        UUID alex = host.client().player.getUUID();
        ServerPlayer sam = host.player("Sam", 3, 0, 3);
        var fromAlex = new ConcurrentHashMap<String, VideoFrame>();
        MediaRoom samRoom = join(sam, KEY);
        // Frames Sam receives are stored by sender identity; below, the key is compared with
        // Alex's UUID string.
        samRoom.setFrameListener(fromAlex::put);
        // A token built with a wrong key must make connect throw IOException.
        assertThrows(IOException.class, () -> join(sam, "not-the-key"));

        // On Linux the camera waits for the bundled natives.
        assertFalse(DorlaLixMedia.startStreaming());
        assertTrue(NativeDownloader.extractFromJar("0.17.4"));
        assertTrue(DorlaLixMedia.startStreaming());

        tickUntil(() -> fromAlex.containsKey(alex.toString()), "Sam receives Alex's camera");
        VideoFrame frame = fromAlex.get(alex.toString());
        // Alex's frame carries 64*36 = 2304 pixel values.
        assertEquals(64 * 36, frame.argb().length);
        // The HUD must blit Alex's own texture, dorlalix:stream/ followed by his UUID, and must
        // show a LIVE label.
        assertTrue(drawn(host.hud().calls(), "blit dorlalix:stream/" + alex), "self view: " + host.hud().calls());
        assertTrue(host.hud().texts().stream().anyMatch(t -> t.contains("LIVE")), host.hud().texts().toString());

        // Sam goes live too; his frames show on a billboard above him.
        host.sendAs(sam, new StreamUpdateC2S(true, List.of("video"), "Linux", "6", "amd64"));
        // Sam was placed at (3, 0, 3); the expected quad is centred over him at y 2.40 with size
        // 1.60x0.90.
        String billboard = "quad dorlalix:stream/" + sam.getUUID() + " at 3.00,2.40,3.00 size 1.60x0.90";
        // Publishing inside the poll sends fresh frames on every round until the billboard shows
        // up.
        tickUntil(() -> {
            publishBlue(samRoom);
            return drawn(host.world().quads(), billboard);
        }, "billboard over Sam: " + host.world().quads());
        assertTrue(host.hud().texts().contains("  Sam"), host.hud().texts().toString());

        // Alex stops: the session card opens; once Sam stops too, the room is left a few seconds later.
        DorlaLixMedia.stopStreaming();
        // A single tick after stopping is enough for the post-session card to open.
        host.tick(1);
        assertInstanceOf(PostSessionCardScreen.class, host.screen());
        assertTrue(drawn(host.screenFrame().texts(), "You streamed for"), host.screenFrame().texts().toString());
        host.sendAs(sam, new StreamUpdateC2S(false, List.of(), "Linux", "6", "amd64"));
        // After Sam stops, 20 ticks still leave the room joined, but 120 ticks in all leave it, so
        // the leave delay falls between the two.
        host.tick(20);
        assertTrue(DorlaLixMedia.isRoomJoined(), "still joined shortly after");
        host.tick(100);
        assertFalse(DorlaLixMedia.isRoomJoined());
        samRoom.disconnect();
    }

    @Test
    void billboardOnlyWithinTheClientRangeAndUpdatePillInTheHud() throws Exception {
        // Ray is placed at x=20; his billboard must show at proximity range 32 and vanish once the
        // range is 16.
        ServerPlayer ray = host.player("Ray", 20, 0, 0);
        MediaRoom rayRoom = join(ray, KEY);
        host.sendAs(ray, new StreamUpdateC2S(true, List.of("video"), "Linux", "6", "amd64"));
        String billboard = "quad dorlalix:stream/" + ray.getUUID();
        tickUntil(() -> {
            publishBlue(rayRoom);
            // The same poll also waits for the HUD pill announcing 0.18.0, the version the API
            // reports in HostStartTest.
            return drawn(host.world().quads(), billboard) && drawn(host.hud().texts(), "Update available: 0.18.0");
        }, "billboard at range 32 and the update pill");
        DorlaLixClientConfig.setProximityRange(16);
        host.tick(1);
        assertFalse(drawn(host.world().quads(), billboard));
        // The range is set back to 32 because the client config is global and later tests expect
        // the default.
        DorlaLixClientConfig.setProximityRange(32);
        rayRoom.disconnect();
        host.sendAs(ray, new StreamUpdateC2S(false, List.of(), "Linux", "6", "amd64"));
    }

    @Test
    void disconnectClearsTexturesAndState() throws Exception {
        ServerPlayer kim = host.player("Kim", -3, 0, -3);
        MediaRoom kimRoom = join(kim, KEY);
        host.sendAs(kim, new StreamUpdateC2S(true, List.of("video"), "Linux", "6", "amd64"));
        tickUntil(() -> {
            publishBlue(kimRoom);
            // The poll waits until a texture is registered for Kim, which the disconnect below
            // must then remove.
            return StreamTextureManager.get(kim.getUUID()) != null;
        }, "Kim's video arrives");
        host.disconnect();
        host.tick(1);
        // One tick after disconnect, Kim's texture, the visible streamer count and the room
        // membership must all be cleared.
        assertNull(StreamTextureManager.get(kim.getUUID()));
        assertEquals(0, DorlaLixClientState.getVisibleStreamerCount());
        assertFalse(DorlaLixMedia.isRoomJoined());
        kimRoom.disconnect();
        host.sendAs(kim, new StreamUpdateC2S(false, List.of(), "Linux", "6", "amd64"));
        host.join();
    }
}
