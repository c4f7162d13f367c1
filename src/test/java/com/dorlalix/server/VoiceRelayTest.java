/*
 * Checks that the UDP voice relay forwards audio only to nearby players, and only from a sender
 * who shows its secret. Three players each get a grant from a VoiceConnectC2S request, open their
 * own socket and send a type 0x00 packet with their secret. Alice (x=100) then sends audio twice,
 * once with an all-zero secret and once with hers. Bob (x=110) must get exactly one type 0x02
 * packet with Alice's UUID, position, the int 7 and the PCM bytes, while Carol (x=300) gets
 * nothing.
 */
package com.dorlalix.server;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.network.payloads.VoiceConnectC2S;
import com.dorlalix.network.payloads.VoiceConnectS2C;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Players with their own UDP sockets, speaking the relay's wire format. */
class VoiceRelayTest {

    record Speaker(ServerPlayer player, VoiceConnectS2C grant, DatagramSocket socket) {
        /**
         * The header is 33 bytes: one type byte, the UUID as two longs (16 bytes) and the secret.
         * The secret must be 16 bytes for the rest to start at offset 33; a longer one overflows
         * the buffer.
         */
        void send(int type, byte[] secret, byte[] rest) throws Exception {
            UUID id = player.getUUID();
            ByteBuffer b = ByteBuffer.allocate(33 + rest.length).put((byte) type)
                    .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).put(secret).put(rest);
            // The buffer is full at this point, so position() equals its length, 33 plus rest.
            socket.send(new DatagramPacket(b.array(), b.position(), InetAddress.getByName(grant.relayHost()), grant.relayPort()));
        }
    }

    @Test
    void audioReachesTheNearPlayerOnly() throws Exception {
        Main host = Main.start("Host", Files.createTempDirectory("voice-relay"));
        Speaker alice = connect(host, host.player("Alice", 100, 64, 0));
        Speaker bob = connect(host, host.player("Bob", 110, 64, 0));
        Speaker carol = connect(host, host.player("Carol", 300, 64, 0));
        host.tick(1);
        for (Speaker s : List.of(alice, bob, carol)) s.send(0x00, s.grant().secret(), new byte[0]);
        Thread.sleep(100);

        byte[] pcm = new byte[640];
        Arrays.fill(pcm, (byte) 3);
        // 645 bytes: a zero byte, the int 7 and 640 PCM bytes. Bob reads the 7 and the PCM back,
        // but not the leading byte.
        byte[] audio = ByteBuffer.allocate(5 + pcm.length).put((byte) 0).putInt(7).put(pcm).array();
        alice.send(0x01, new byte[16], audio); // wrong secret: dropped
        alice.send(0x01, alice.grant().secret(), audio);

        // Bob's expected packet is 1+16+12+4+640 = 673 bytes, which fits in 2048.
        DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
        bob.socket().receive(got);
        ByteBuffer in = ByteBuffer.wrap(got.getData(), 0, got.getLength());
        assertEquals(0x02, in.get());
        assertEquals(alice.player().getUUID(), new UUID(in.getLong(), in.getLong()));
        assertArrayEquals(new float[] {100, 64, 0}, new float[] {in.getFloat(), in.getFloat(), in.getFloat()});
        assertEquals(7, in.getInt());
        byte[] heard = new byte[in.remaining()];
        in.get(heard);
        assertArrayEquals(pcm, heard);

        // A second packet here would mean the all-zero-secret send was relayed too.
        bob.socket().setSoTimeout(300);
        assertThrows(SocketTimeoutException.class, () -> bob.socket().receive(got), "only one packet had the secret");
        carol.socket().setSoTimeout(300);
        assertThrows(SocketTimeoutException.class, () -> carol.socket().receive(got));
    }

    static Speaker connect(Main host, ServerPlayer player) throws Exception {
        host.sendAs(player, new VoiceConnectC2S(player.getUUID()));
        List<VoiceConnectS2C> grants = host.sentTo(player.getName().getString()).stream()
                .filter(VoiceConnectS2C.class::isInstance).map(VoiceConnectS2C.class::cast).toList();
        // Takes the latest grant sent to the player; with none, the list is empty and get throws.
        VoiceConnectS2C grant = grants.get(grants.size() - 1);
        assertNull(grant.error());
        DatagramSocket socket = new DatagramSocket();
        // Bounds each blocking receive, so a relay that sends nothing fails the test instead of
        // hanging it.
        socket.setSoTimeout(2000);
        return new Speaker(player, grant, socket);
    }
}
