/*
 * Drives VoiceClient against a loopback UDP socket that plays the relay. Every packet the client
 * sends starts with a type byte, the 16-byte player UUID and the 16-byte secret; next checks and
 * skips these 33 bytes. The tests read type 0 keep-alives and type 1 microphone frames, which
 * carry a routing byte at 33, a sequence int at 34 and PCM from 38, and they send type 2 relayed
 * frames back. The voice settings in DorlaLixClientConfig are global, so start resets them before
 * each test.
 */
package com.dorlalix.client.voice;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.client.config.DorlaLixClientConfig;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.*;
import standin.audio.StandinAudio;

/** VoiceClient and a fake relay: the stand-in microphone's frames go out, relayed audio reaches the stand-in speaker. */
class VoiceClientTest {
    static final UUID ME = UUID.randomUUID();
    /**
     * Exactly 16 bytes, matching the secret length next reads from each packet.
     */
    static final byte[] SECRET = "0123456789abcdef".getBytes();
    DatagramSocket relay;
    VoiceClient client;

    @BeforeAll
    static void loader() throws Exception {
        // Ignoring IllegalStateException lets the loader be initialised once even if another test
        // class already did it.
        try { FabricLoader.init(Files.createTempDirectory("voice")); } catch (IllegalStateException alreadyStarted) { }
    }

    @BeforeEach
    void start() throws Exception {
        DorlaLixClientConfig.setVoiceInputDevice("");
        DorlaLixClientConfig.setVoiceActivationMode("OPEN_MIC");
        DorlaLixClientConfig.setVoiceRoutingMode("PROXIMITY");
        // Port 0 picks a free port. The 2 s timeout makes next fail instead of hanging when the
        // client sends nothing.
        relay = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        relay.setSoTimeout(2000);
        // The last two numbers match the 5000 and 32 a VoiceConnectS2C carries in
        // PayloadCodecTest, where 32 is read back as proximityRange.
        client = new VoiceClient(ME, SECRET, "localhost", relay.getLocalPort(), 5000, 32);
        client.start();
    }

    @AfterEach
    void stop() {
        client.stop();
        relay.close();
    }

    ByteBuffer next() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        relay.receive(p);
        // Only the received length is wrapped, so limit() equals the packet size.
        ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
        b.get();
        assertEquals(ME, new UUID(b.getLong(), b.getLong()));
        byte[] secret = new byte[16];
        b.get(secret);
        assertArrayEquals(SECRET, secret);
        return b;
    }

    @Test
    void liveMicSendsFramesAndMutedSendsNone() throws Exception {
        // Before the mic is enabled, the first packet is a keep-alive of type 0.
        assertEquals(0, next().get(0), "keep-alive first");
        client.setMicEnabled(true);
        client.setMuted(false);
        ByteBuffer a = next(), b = next();
        assertEquals(1, a.get(0));
        assertEquals(0, a.get(33), "proximity routing");
        // 33 header bytes, then the routing byte and the 4-byte sequence number, then 640 bytes of
        // PCM, which is 320 16-bit samples.
        assertEquals(33 + 5 + 640, a.limit());
        assertEquals(a.getInt(34) + 1, b.getInt(34), "seq counts up");
        int peak = 0;
        // Samples are little-endian 16-bit. The high byte keeps its sign when widened, and the
        // cast to short gives the signed value before abs.
        for (int i = 38; i < a.limit(); i += 2) peak = Math.max(peak, Math.abs((short) ((a.get(i) & 0xff) | (a.get(i + 1) << 8))));
        assertTrue(peak > 7000, "the 440 Hz tone at 0 dB gain, not silence: " + peak);
        assertTrue(client.isMicSpeaking());

        client.setRoutingMode((byte) 1);
        ByteBuffer c;
        // Frames already queued with routing 0 are skipped until one with routing 1 arrives; the
        // loop gives up about ten sequence numbers past b.
        do { c = next(); } while (c.get(33) != 1 && c.getInt(34) < b.getInt(34) + 10);
        assertEquals(1, c.get(33), "stream-bound routing");

        client.setMuted(true);
        // The pause and the shorter 400 ms timeout let frames sent before muting arrive and be
        // read off. The drain loop ends at the first timeout.
        Thread.sleep(100);
        relay.setSoTimeout(400);
        try {
            while (true) next(); // drain the frame that was in flight
        } catch (SocketTimeoutException quiet) { }
        assertThrows(SocketTimeoutException.class, this::next, "muted mic sends nothing");
        assertFalse(client.isMicSpeaking());
    }

    @Test
    void missingMicTurnsTheMicOff() throws Exception {
        DorlaLixClientConfig.setVoiceInputDevice("No Such Microphone");
        client.setMicEnabled(true);
        // The loop polls up to 100 times at 20 ms, about 2 s, for the client to turn the mic off
        // on its own.
        for (int i = 0; i < 100 && client.isMicEnabled(); i++) Thread.sleep(20);
        assertFalse(client.isMicEnabled());
        assertEquals("NO_DEVICE", VoiceClientManager.getLastMicFailure().reason());
    }

    /** A relayed frame of constant level 10000 from {@code sender} at (x, 64, 0). */
    static byte[] relayed(UUID sender, float x) {
        // 33 header bytes: type 2, the sender UUID, x, y and z as floats, and the int 7. These are
        // followed by 640 bytes of PCM.
        ByteBuffer b = ByteBuffer.allocate(33 + 640).put((byte) 2)
                .putLong(sender.getMostSignificantBits()).putLong(sender.getLeastSignificantBits())
                .putFloat(x).putFloat(64).putFloat(0).putInt(7);
        // (byte) 10000 and (byte) (10000 >> 8) are the low and high bytes of 10000, so each of the
        // 320 samples decodes as 10000.
        for (int i = 0; i < 320; i++) b.put((byte) 10000).put((byte) (10000 >> 8)); // little-endian PCM
        return b.array();
    }

    @Test
    void playsAtPlayerVolumeAndNothingBeyondRange() throws Exception {
        // The speaker's output goes to a fresh temp file named by this property.
        System.setProperty("standin.speaker.out", Files.createTempFile("speaker", ".pcm").toString());
        UUID near = UUID.randomUUID(), far = UUID.randomUUID();
        DorlaLixClientConfig.setVoiceOutputDevice("");
        DorlaLixClientConfig.setVoiceOutputVolume(1f);
        DorlaLixClientConfig.setVoicePlayerVolume(near, 0.5f);
        // An existing Minecraft instance is reused if there is one. The listener placed at (0, 64,
        // 0) replaces the current player, and finally puts the old player back.
        Minecraft mc = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        LocalPlayer before = mc.player;
        mc.player = new LocalPlayer(UUID.randomUUID(), "Listener", null);
        mc.player.setPos(0, 64, 0);
        StandinAudio.resetSpeaker();
        try {
            DatagramPacket hello = new DatagramPacket(new byte[64], 64);
            relay.receive(hello); // the keep-alive tells the relay where the client is
            // far at x=40 is 40 blocks from the listener, beyond range 32, while near at x=0
            // stands on the listener's spot.
            for (byte[] data : new byte[][] {relayed(far, 40), relayed(near, 0)}) { // range 32
                relay.send(new DatagramPacket(data, data.length, hello.getSocketAddress()));
            }
            // The test waits up to about 2 s for 640 bytes, then 100 ms more so a late frame from
            // far would still raise the count.
            for (int i = 0; i < 100 && StandinAudio.speakerBytes() < 640; i++) Thread.sleep(20);
            Thread.sleep(100);
            assertEquals(640, StandinAudio.speakerBytes(), "only the near player is heard");
            // Level 10000 at player volume 0.5 and output volume 1 gives a peak of 5000.
            assertEquals(5000, StandinAudio.speakerPeak(), "at half volume");
        } finally {
            mc.player = before;
        }
    }
}
