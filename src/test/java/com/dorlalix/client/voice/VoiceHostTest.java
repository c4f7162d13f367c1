/*
 * Exercises voice chat through the host. Alex toggles and configures his mic with key and click
 * commands, while two other players, placed at x=3 and x=100, each register with the server's
 * relay from a plain UDP socket. hears and silent read those sockets to tell whether Alex's audio
 * reaches them, and run issues commands followed by one tick so their effects apply before the
 * checks. All of this shares static state set up once in start.
 */
package com.dorlalix.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.network.payloads.VoiceConnectC2S;
import com.dorlalix.network.payloads.VoiceConnectS2C;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Voice as a player uses it: the mic key, the server's relay, and what a near and a far player hear. */
class VoiceHostTest {
    static Main host;
    static DatagramSocket near;
    static DatagramSocket far;

    @BeforeAll
    static void start() throws Exception {
        host = Main.start("Alex", Files.createTempDirectory("voice-host"));
        near = endpoint(host.player("Near", 3, 0, 0));
        far = endpoint(host.player("Far", 100, 0, 0));
        host.tick(5); // the handshake, then Alex's own voice grant
    }

    /** Another player's voice client: it takes its secret from the server and tells the relay where it is. */
    static DatagramSocket endpoint(ServerPlayer player) throws IOException {
        host.sendAs(player, new VoiceConnectC2S(player.getUUID()));
        // This takes the first payload recorded for the player and casts it, so it relies on the
        // voice grant being the first thing sent to that name.
        VoiceConnectS2C grant = (VoiceConnectS2C) host.sentTo(player.getName().getString()).get(0);
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A 33-byte keep-alive in the layout VoiceClient uses: type 0, the UUID, then the grant's
        // secret filling the last 16 bytes.
        byte[] hello = ByteBuffer.allocate(33).put((byte) 0).putLong(player.getUUID().getMostSignificantBits())
                .putLong(player.getUUID().getLeastSignificantBits()).put(grant.secret()).array();
        socket.send(new DatagramPacket(hello, hello.length, new InetSocketAddress("localhost", grant.relayPort())));
        return socket;
    }

    /** Whether Alex's audio arrives within 300 ms. */
    static boolean hears(DatagramSocket socket) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.setSoTimeout(300);
        try {
            socket.receive(packet);
            // Type 2 is a relayed audio frame; any other first packet counts as not hearing.
            return packet.getData()[0] == 2;
        } catch (SocketTimeoutException quiet) {
            return false;
        }
    }

    /** Whether the audio stops, once the frames already on the way are dropped. */
    static boolean silent(DatagramSocket socket) throws IOException {
        socket.setSoTimeout(100);
        try {
            // Up to 50 reads, each allowed 100 ms. If all 50 arrive, audio is still flowing and
            // the result is false; the first 100 ms gap counts as silence.
            for (int i = 0; i < 50; i++) socket.receive(new DatagramPacket(new byte[2048], 2048));
            return false;
        } catch (SocketTimeoutException quiet) {
            return true;
        }
    }

    static void run(String... commands) {
        for (String command : commands) host.command(command);
        host.tick(1);
    }

    @Test
    void micKeyPushToTalkAndDeviceChoice() throws Exception {
        run("key toggle_mic");
        run("click 18+");
        assertEquals(VoiceClientManager.MicState.LIVE, VoiceClientManager.getMicState());
        assertTrue(hears(near), "the near player hears Alex");
        // Far, at x=100, must receive nothing within 300 ms.
        assertFalse(hears(far), "the far one does not");

        run("key open_menu");
        run("click Voice chat settings");
        run("click Select Microphone");
        // The device list must offer the microphone named in the next click before it is chosen.
        assertTrue(host.screen().children().stream().anyMatch(w -> w.describe().equals("Stand-in Microphone")));
        run("click Stand-in Microphone");
        assertEquals("Stand-in Microphone", DorlaLixClientConfig.getVoiceInputDevice());
        assertTrue(hears(near), "the restarted mic sends again");
        // Two escapes close the menus opened above before the next key command.
        run("esc", "esc");

        run("key toggle_mic");
        assertEquals(VoiceClientManager.MicState.MUTED, VoiceClientManager.getMicState());
        assertTrue(silent(near), "muted");

        run("key toggle_mic");
        // Push-to-talk is set after unmuting, so from here the mic is silent while the key is up
        // and sends only while it is held.
        DorlaLixClientConfig.setVoiceActivationMode("PUSH_TO_TALK");
        host.tick(1);
        assertTrue(silent(near), "push-to-talk, key up");
        run("hold toggle_mic");
        assertTrue(hears(near), "push-to-talk, key held");
        run("release toggle_mic");
        assertTrue(silent(near), "push-to-talk, key released");
    }
}
