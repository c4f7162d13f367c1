/*
 * Drives the server side of the mod through the host, sending payloads as players and reading what
 * the server sent back to each player by name. Each test places its players around its own x
 * coordinate, from 1000 to 5000, so proximity checks in one test do not see another test's
 * players. all filters a player's recorded payloads by type, last takes the most recent one and
 * fails if there is none, and tickUntil ticks while a condition throws or is false. The media URL
 * starts empty, so media requests fail until the media test starts a MediaRoomServer and sets the
 * properties.
 */
package com.dorlalix.server;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.network.payloads.*;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.media.MediaRoom;
import standin.media.MediaRoomServer;

/** The server half through the stand-in host; each test keeps its players in its own area. */
class ServerHalfTest {
    static Main host;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("dorlalix.mediaUrl", ""); // no media room until a test starts one
        host = Main.start("Host", Files.createTempDirectory("server-half"));
    }

    @Test
    void streamerIsShownToNearPlayersUntilTheyLeaveRange() {
        // The streamer is at x=1000, Near 10 blocks away and Far 100; only Near gets the
        // visibility update and appears as a viewer.
        ServerPlayer streamer = host.player("Streamer", 1000, 64, 0);
        host.player("Near", 1010, 64, 0);
        host.player("Far", 1100, 64, 0);
        host.sendAs(streamer, new StreamUpdateC2S(true, List.of("camera"), "linux", "6.1", "amd64"));
        host.tick(1);
        assertEquals(new VisibilityS2C(streamer.getUUID(), "Streamer", true, List.of("camera")), last("Near", VisibilityS2C.class));
        assertTrue(all("Far", VisibilityS2C.class).isEmpty());
        assertEquals(List.of("Near"), last("Streamer", ViewersS2C.class).viewerNames());

        // Calling player again with the name Near places it at x=1200, 200 blocks off, and the
        // next tick sends visible=false and an empty viewer list.
        host.player("Near", 1200, 64, 0);
        host.tick(1);
        assertFalse(last("Near", VisibilityS2C.class).visible());
        assertEquals(List.of(), last("Streamer", ViewersS2C.class).viewerNames());
    }

    @Test
    void displayPayloadsChangeTheEntityOnServerAndClient() {
        ServerPlayer editor = host.player("Editor", 2000, 64, 0);
        // This puts a display block at pos, next to the editor, so the payloads below have an
        // entity to change.
        host.command("setblock 2001 64 1 dorlalix:display_block");
        BlockPos pos = new BlockPos(2001, 64, 1);
        UUID shown = UUID.randomUUID();
        host.sendAs(editor, new DisplaySettingsC2S(pos, 5, 4, 0.5f, 0.8f, 90, 10, 3, 1, 2, 0, 0, 0, "GLOBAL", true, false));
        host.sendAs(editor, new DisplayBezelC2S(pos, false));
        host.sendAs(editor, new DisplayGlowC2S(pos, true, 70));
        host.sendAs(editor, new DisplayAppearanceC2S(pos, "wood"));
        host.sendAs(editor, new DisplayStreamingC2S(pos, shown));
        // One tick later, the loop checks the same values on both the server's and the client's
        // copy of the block entity.
        host.tick(1);
        for (Level level : List.<Level>of(host.server().overworld(), host.client().level)) {
            DisplayBlockEntity display = (DisplayBlockEntity) level.getBlockEntity(pos);
            assertEquals(5, display.getDisplayWidth());
            assertEquals("GLOBAL", display.getAudioMode());
            assertFalse(display.isShowBezel());
            assertEquals(70, display.getGlowIntensity());
            assertEquals("wood", display.getAppearance());
            assertEquals(shown, display.getStreamerUuid());
        }
    }

    @Test
    void licenceIsRefusedAndNoKeyedCallIsMade() throws Exception {
        ServerPlayer player = host.player("Licensee", 3000, 64, 0);
        host.sendAs(player, new HandshakeC2S("0.17.4"));
        // The handshake answer is already there without a tick, while the licence status needs
        // ticks.
        assertEquals("0.17.4", last("Licensee", HandshakeResponseS2C.class).modVersion());
        // last throws AssertionError while no status has arrived yet; tickUntil catches it and
        // keeps ticking.
        tickUntil(() -> "UNLICENSED".equals(last("Licensee", LicenseStatusS2C.class).state()));
        assertEquals(List.of(), last("Licensee", EntitlementsS2C.class).entitlements());
        assertEquals(0, last("Licensee", TrialStatusS2C.class).minutesRemaining());

        host.sendAs(player, new ExtensionRequestC2S("more time"));
        host.sendAs(player, new ShaderTelemetryC2S("", false, false, false, false));
        host.sendAs(player, new SupportClickC2S(List.of("kofi"), false));
        host.sendAs(player, new SupportCloseC2S(12));
        host.tick(1300); // past a session report interval
        assertEquals("NOT_ELIGIBLE", last("Licensee", ExtensionRequestResultS2C.class).status());
        // The trial endpoint is called at least once, while none of the paths in the list below is
        // called at all.
        assertTrue(host.api.calls("/trial") >= 1);
        for (String keyed : List.of("/validate", "/sessions/report", "/extension-request", "/shader-usage", "/activate")) {
            assertEquals(0, host.api.calls(keyed), keyed);
        }
    }

    @Test
    void mediaAnswersAreErrorsUntilMediaIsConfigured() throws Exception {
        ServerPlayer player = host.player("Sharer", 4000, 64, 0);
        host.sendAs(player, new RequestTokenC2S());
        // Both requests answer with an error while mediaUrl is empty.
        assertNotNull(last("Sharer", TokenResponseS2C.class).error());
        host.sendAs(player, new RequestShareC2S());
        assertNotNull(last("Sharer", ShareResponseS2C.class).error());

        try (MediaRoomServer media = MediaRoomServer.start("test-key")) {
            // Properties set inside the try are cleared in finally, so later tests see no media
            // room.
            System.setProperty("dorlalix.mediaUrl", media.url());
            System.setProperty("dorlalix.mediaKey", "test-key");
            host.sendAs(player, new RequestTokenC2S());
            TokenResponseS2C token = last("Sharer", TokenResponseS2C.class);
            MediaRoom.connect(token.url(), token.token()).disconnect(); // throws if the room refuses it

            host.sendAs(player, new RequestShareC2S());
            String link = last("Sharer", ShareResponseS2C.class).url();
            assertNotNull(link);
            host.sendAs(player, new RequestShareC2S());
            // A repeated request returns the same link. After a revoke the answer is null and
            // null, and the next request yields a different link.
            assertEquals(link, last("Sharer", ShareResponseS2C.class).url());
            host.sendAs(player, new RevokeShareC2S());
            assertEquals(new ShareResponseS2C(null, null), last("Sharer", ShareResponseS2C.class));
            host.sendAs(player, new RequestShareC2S());
            assertNotEquals(link, last("Sharer", ShareResponseS2C.class).url());
        } finally {
            System.clearProperty("dorlalix.mediaUrl");
            System.clearProperty("dorlalix.mediaKey");
        }
    }

    @Test
    void paidFeaturesAreRefusedWithoutTheLicence() {
        ServerPlayer player = host.player("Fan", 5000, 64, 0);
        host.sendAs(player, new VanityClaimC2S("No Caps"));
        // A name with a space and capitals gives INVALID, while the lower-case hyphenated one
        // gives NOT_ENTITLED.
        assertEquals("INVALID", last("Fan", VanityClaimResultS2C.class).status());
        host.sendAs(player, new VanityClaimC2S("my-stream"));
        assertEquals("NOT_ENTITLED", last("Fan", VanityClaimResultS2C.class).status());
        host.sendAs(player, new RestreamC2S(true, "rtmp://a.rtmp.youtube.com/live2", "key"));
        // Starting a restream without a licence gives ERROR, and stopping one gives STOPPED.
        assertEquals("ERROR", last("Fan", RestreamStatusS2C.class).status());
        host.sendAs(player, new RestreamC2S(false, "", ""));
        assertEquals("STOPPED", last("Fan", RestreamStatusS2C.class).status());
    }

    static <T> List<T> all(String player, Class<T> type) {
        return host.sentTo(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T> T last(String player, Class<T> type) {
        List<T> got = all(player, type);
        // When nothing was sent, this fails with the player and type named rather than an index
        // error.
        assertFalse(got.isEmpty(), player + " got no " + type.getSimpleName());
        return got.get(got.size() - 1);
    }

    static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of one tick and a 20 ms sleep, about 5 s of sleeps in all.
        for (int i = 0; i < 250; i++) {
            try {
                if (done.getAsBoolean()) return;
            } catch (AssertionError notYet) {
            }
            host.tick(1);
            Thread.sleep(20);
        }
        // This last check runs outside the catch, so a payload that never arrived fails with
        // last's own message.
        assertTrue(done.getAsBoolean());
    }
}
