package com.dorlalix.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.client.screen.DisplayConfigScreen;
import com.dorlalix.network.payloads.StreamUpdateC2S;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import standin.media.*;

/** A player places a display, sets it up on its screen, and it shows a nearby player's stream. */
class DisplayBlockTest {
    static final BlockPos POS = new BlockPos(2, 0, 2);
    static MediaRoomServer media;
    static Main host;

    @BeforeAll
    static void start() throws Exception {
        media = MediaRoomServer.start("display-key");
        System.setProperty("dorlalix.mediaUrl", media.url());
        System.setProperty("dorlalix.mediaKey", "display-key");
        host = Main.start("Alex", Files.createTempDirectory("display"));
        host.tick(5);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        media.close();
    }

    DisplayBlockEntity onServer() {
        return (DisplayBlockEntity) host.server().overworld().getBlockEntity(POS);
    }

    List<String> quads() {
        return host.world().quads();
    }

    /** Clicks a widget on the display's screen and lets the change reach the server and back. */
    void click(String text) {
        host.command("click " + text);
        host.tick(2);
    }

    String drawn(String part) {
        return quads().stream().filter(q -> q.contains(part)).findFirst().orElse(null);
    }

    @Test
    void settingsChangedOnTheScreenReachTheBlockAndItsDrawing() throws Exception {
        host.command("setblock 2 0 2 dorlalix:display_block");
        host.tick(2);
        // Defaults: a 3x2 blank screen in a dark bezel on the block's south face.
        assertEquals(List.of(
                "quad minecraft:textures/misc/white.png at 2.50,0.50,3.00 size 3.20x2.20 #FF2A2A2A",
                "quad minecraft:textures/misc/white.png at 2.50,0.50,3.00 size 3.00x2.00 #FF000000"), quads());

        host.command("use 2 0 2");
        assertInstanceOf(DisplayConfigScreen.class, host.screen());
        assertTrue(host.screen().children().stream().anyMatch(w -> w.describe().equals("Width: 3")));

        click("Width");
        assertEquals(4, onServer().getDisplayWidth());
        assertNotNull(drawn("size 4.00x2.00 #FF000000"), quads().toString());
        click("Height");
        assertEquals(3, onServer().getDisplayHeight());
        assertNotNull(drawn("size 4.00x3.00 #FF000000"), quads().toString());
        click("Rotation");
        assertEquals(90, onServer().getRotation());
        assertNotNull(drawn("at 2.00,0.50,2.50 size 4.00x3.00"), "faces west: " + quads());
        click("Brightness");
        assertEquals(0.25f, onServer().getBrightness());
        assertEquals(4, onServer().getDisplayWidth(), "each snapshot keeps the earlier changes");
        click("Appearance");
        assertEquals("white", onServer().getAppearance());
        assertNotNull(drawn("size 4.20x3.20 #FFE8E8E8"), quads().toString());
        click("Bezel");
        assertFalse(onServer().isShowBezel());
        assertNull(drawn("size 4.20x3.20"), quads().toString());
        click("Glow");
        assertTrue(onServer().isGlowEnabled());
        assertNotNull(drawn("size 5.00x4.00 #80FFFFFF"), "glow at 50%: " + quads());
        click("Done");
        assertNull(host.screen());

        // Sam streams nearby; the display is pointed at him from its screen.
        ServerPlayer sam = host.player("Sam", 4, 0, 4);
        host.sendAs(sam, new StreamUpdateC2S(true, List.of("video"), "Linux", "6", "amd64"));
        host.tick(2);
        host.command("use 2 0 2");
        assertTrue(host.screen().children().stream().anyMatch(w -> w.describe().equals("Streamer: None")));
        click("Streamer");
        assertEquals(sam.getUUID(), onServer().getStreamerUuid());
        click("Done");

        // His camera reaches the client through the media room, and the display shows it, tinted 25%.
        // (His billboard draws the same texture, elsewhere.)
        String video = "quad dorlalix:stream/" + sam.getUUID() + " at 2.00,0.50,2.50";
        MediaRoom samRoom = MediaRoom.connect(media.url(),
                AccessToken.create("display-key", sam.getUUID().toString(), "dorlalix", 600));
        int[] pixels = new int[16 * 9];
        Arrays.fill(pixels, 0xFF3366CC);
        for (int i = 0; i < 200 && drawn(video) == null; i++) {
            samRoom.publish(new VideoFrame(16, 9, pixels));
            Thread.sleep(20);
            host.tick(1);
        }
        assertEquals(video + " size 4.00x3.00 #FF404040", drawn(video), quads().toString());
        assertNull(drawn("size 4.00x3.00 #FF000000"), "no blank screen while live");

        // He stops: the display goes blank.
        host.sendAs(sam, new StreamUpdateC2S(false, List.of(), "Linux", "6", "amd64"));
        host.tick(2);
        assertNull(drawn(video), quads().toString());
        assertNotNull(drawn("size 4.00x3.00 #FF000000"), quads().toString());
        samRoom.disconnect();
    }

    @Test
    void rightClickElsewhereOpensNothing() {
        host.client().gui.setScreen(null);
        host.command("use 9 0 9");
        assertNull(host.screen());
    }
}
