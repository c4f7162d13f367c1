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
import org.junit.jupiter.api.Test;
import standin.audio.StandinAudio;

/** Relayed audio reaching the stand-in speaker at the listener's volumes and the sender's distance. */
class VoiceClientPlaybackTest {

    static byte[] relayed(UUID sender, float x, float y, float z, short level) {
        ByteBuffer b = ByteBuffer.allocate(33 + 640).put((byte) 2)
                .putLong(sender.getMostSignificantBits()).putLong(sender.getLeastSignificantBits())
                .putFloat(x).putFloat(y).putFloat(z).putInt(7);
        for (int i = 0; i < 320; i++) b.put((byte) level).put((byte) (level >> 8)); // little-endian PCM
        return b.array();
    }

    @Test
    void playsAtPlayerVolumeAndNothingBeyondRange() throws Exception {
        try { FabricLoader.init(Files.createTempDirectory("voice")); } catch (IllegalStateException alreadyStarted) { }
        System.setProperty("standin.speaker.out", Files.createTempFile("speaker", ".pcm").toString());
        UUID near = UUID.randomUUID(), far = UUID.randomUUID();
        DorlaLixClientConfig.setVoiceOutputDevice("");
        DorlaLixClientConfig.setVoiceOutputVolume(1f);
        DorlaLixClientConfig.setVoicePlayerVolume(near, 0.5f);
        Minecraft mc = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        LocalPlayer before = mc.player;
        mc.player = new LocalPlayer(UUID.randomUUID(), "Listener", null);
        mc.player.setPos(0, 64, 0);
        StandinAudio.resetSpeaker();

        try (DatagramSocket relay = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            relay.setSoTimeout(2000);
            VoiceClient client = new VoiceClient(mc.player.getUUID(), new byte[16], "127.0.0.1", relay.getLocalPort(), 5000, 32);
            client.start();
            try {
                DatagramPacket hello = new DatagramPacket(new byte[64], 64);
                relay.receive(hello); // the keep-alive tells the relay where the client is
                for (byte[] data : new byte[][] {
                        relayed(far, 40, 64, 0, (short) 10000),  // 40 blocks away, range 32
                        relayed(near, 0, 64, 0, (short) 10000)}) {
                    relay.send(new DatagramPacket(data, data.length, hello.getSocketAddress()));
                }
                for (int i = 0; i < 100 && StandinAudio.speakerBytes() < 640; i++) Thread.sleep(20);
                Thread.sleep(100);
                assertEquals(640, StandinAudio.speakerBytes(), "only the near player is heard");
                assertEquals(5000, StandinAudio.speakerPeak(), "at half volume");
            } finally {
                client.stop();
                mc.player = before;
            }
        }
    }
}
