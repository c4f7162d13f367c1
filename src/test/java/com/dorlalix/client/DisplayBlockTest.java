/*
 * Places a display block, changes each of its settings through its config screen, and checks that
 * the server's block entity and the drawn quads follow every change. It then sends a nearby
 * player's stream to the display and checks that the display shows his video and goes blank again
 * when he stops. Each quad is a text line giving its texture, centre, size and ARGB colour.
 */
package com.dorlalix.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.client.screen.DisplayConfigScreen;
import com.dorlalix.network.payloads.StreamUpdateC2S;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import standin.media.MediaRoom;

/** A player places a display, sets it up on its screen, and it shows a nearby player's stream. */
class DisplayBlockTest extends MediaHostTest {
    /**
     * The block's centre on the south face is 2.50,0.50,3.00; the blank screen is drawn there.
     */
    static final BlockPos POS = new BlockPos(2, 0, 2);

    DisplayBlockEntity onServer() {
        return (DisplayBlockEntity) host.server().overworld().getBlockEntity(POS);
    }

    List<String> quads() {
        return host.world().quads();
    }

    /** Clicks a widget on the display's screen and lets the change reach the server and back. */
    void click(String text) {
        host.command("click " + text);
        // Two ticks let the change reach the server and come back to the client.
        host.tick(2);
    }

    String drawn(String part) {
        // Returns the first quad whose text contains part, or null, so both the presence and the
        // absence of a drawing can be asserted.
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
        // Each click on Width or Height adds one, so the width goes from 3 to 4 and the height
        // from 2 to 3.
        assertEquals(4, onServer().getDisplayWidth());
        assertNotNull(drawn("size 4.00x2.00 #FF000000"), quads().toString());
        click("Height");
        assertEquals(3, onServer().getDisplayHeight());
        assertNotNull(drawn("size 4.00x3.00 #FF000000"), quads().toString());
        click("Rotation");
        assertEquals(90, onServer().getRotation());
        // A rotation of 90 moves the screen to the west face, so its centre goes from
        // 2.50,0.50,3.00 to 2.00,0.50,2.50.
        assertNotNull(drawn("at 2.00,0.50,2.50 size 4.00x3.00"), "faces west: " + quads());
        click("Brightness");
        assertEquals(0.25f, onServer().getBrightness());
        assertEquals(4, onServer().getDisplayWidth(), "each snapshot keeps the earlier changes");
        click("Appearance");
        assertEquals("white", onServer().getAppearance());
        // The white bezel is 0.2 larger than the 4x3 screen on each axis, the same margin as the
        // dark 3.20x2.20 bezel around the 3x2 default.
        assertNotNull(drawn("size 4.20x3.20 #FFE8E8E8"), quads().toString());
        click("Bezel");
        assertFalse(onServer().isShowBezel());
        assertNull(drawn("size 4.20x3.20"), quads().toString());
        click("Glow");
        assertTrue(onServer().isGlowEnabled());
        // The glow quad is one block larger than the screen on each axis, and its alpha of 0x80 is
        // 50%.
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

        // His camera reaches the client through the media room; the display shows it, tinted 25%.
        String video = "quad dorlalix:stream/" + sam.getUUID() + " at 2.00,0.50,2.50";
        MediaRoom samRoom = join(sam, KEY);
        // The video is published again on each tick until a frame is drawn, since the media room
        // may take several ticks to deliver it.
        tickUntil(() -> {
            publishBlue(samRoom);
            return drawn(video) != null;
        }, quads().toString());
        // A brightness of 0.25 tints the video to 0x40 per channel, as 0.25 times 255 is about 64.
        assertEquals(video + " size 4.00x3.00 #FF404040", drawn(video), quads().toString());
        assertNull(drawn("size 4.00x3.00 #FF000000"), "no blank screen while live");

        // He stops: the display goes blank.
        host.sendAs(sam, new StreamUpdateC2S(false, List.of(), "Linux", "6", "amd64"));
        host.tick(2);
        // When the stream stops the video quad disappears and the black 4x3 blank screen returns.
        assertNull(drawn(video), quads().toString());
        assertNotNull(drawn("size 4.00x3.00 #FF000000"), quads().toString());
        samRoom.disconnect();
    }

    @Test
    void rightClickElsewhereOpensNothing() {
        host.client().gui.setScreen(null);
        host.command("use 9 0 9");
        // Using a position with no display block must not open any screen.
        assertNull(host.screen());
    }
}
