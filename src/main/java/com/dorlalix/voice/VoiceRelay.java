/*
 * Forwards voice datagrams between players over one UDP socket. register hands out a 16-byte
 * secret per player. A keepalive signed with that secret records the player's address, and signed
 * audio is copied to each recipient that has a recorded address. The receive loop runs on a daemon
 * thread until close shuts the socket.
 */
package com.dorlalix.voice;

import com.dorlalix.DorlaLix;
import com.dorlalix.proximity.ProximityTracker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UDP relay for voice. Each player proves itself with the secret handed out in VoiceConnectS2C;
 * audio goes to the recipients the {@link ProximityTracker} names, with the sender's position so
 * the client can attenuate it. Runs on its own thread and reads only the tracker's snapshots.
 */
public final class VoiceRelay {
    private static final int KEEPALIVE = 0x00;
    private static final int AUDIO = 0x01;
    private static final int AUDIO_OUT = 0x02;
    /**
     * The header is one type byte, a 16-byte sender UUID and a 16-byte secret, so 33 bytes in all;
     * shorter datagrams are dropped.
     */
    private static final int HEADER = 1 + 16 + 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final DatagramSocket socket;
    private final ProximityTracker tracker;
    /**
     * Holds the current secret per player. Only a datagram whose secret matches this entry is
     * acted on.
     */
    private final Map<UUID, byte[]> secrets = new ConcurrentHashMap<>();
    /**
     * Set only by a verified keepalive. Audio is never sent to a player that has no entry here.
     */
    private final Map<UUID, SocketAddress> addresses = new ConcurrentHashMap<>();

    private VoiceRelay(DatagramSocket socket, ProximityTracker tracker) {
        this.socket = socket;
        this.tracker = tracker;
    }

    /** Binds host:port (port 0 takes any free one) and starts forwarding. */
    public static VoiceRelay start(String host, int port, ProximityTracker tracker) throws IOException {
        VoiceRelay relay = new VoiceRelay(new DatagramSocket(new InetSocketAddress(host, port)), tracker);
        Thread thread = new Thread(relay::run, "DorlaLix-VoiceRelay");
        thread.setDaemon(true);
        thread.start();
        return relay;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** A fresh secret for the player; the old one and its address stop working. */
    public byte[] register(UUID player) {
        byte[] secret = new byte[16];
        RANDOM.nextBytes(secret);
        secrets.put(player, secret);
        // Dropping the address means no audio reaches the player until it sends a keepalive signed
        // with the new secret.
        addresses.remove(player);
        // The caller gets a copy, so changing the returned array does not change the stored
        // secret.
        return secret.clone();
    }

    public void removePlayer(UUID player) {
        secrets.remove(player);
        addresses.remove(player);
    }

    public void close() {
        socket.close();
    }

    private void run() {
        byte[] buf = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        // close makes receive throw; the loop then ends, and the closed check skips the warning
        // for that expected exception.
        while (!socket.isClosed()) {
            try {
                packet.setLength(buf.length);
                socket.receive(packet);
                handle(ByteBuffer.wrap(buf, 0, packet.getLength()), packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) DorlaLix.LOGGER.warn("Voice relay: {}", e.getMessage());
            }
        }
    }

    private void handle(ByteBuffer in, SocketAddress from) throws IOException {
        if (in.remaining() < HEADER) return;
        int type = in.get();
        UUID sender = new UUID(in.getLong(), in.getLong());
        byte[] secret = new byte[16];
        in.get(secret);
        byte[] expected = secrets.get(sender);
        // MessageDigest.isEqual compares in time that does not depend on where the arrays differ.
        // An unknown sender or a wrong secret is dropped with no reply.
        if (expected == null || !MessageDigest.isEqual(expected, secret)) return;

        if (type == KEEPALIVE) {
            addresses.put(sender, from);
        } else if (type == AUDIO && in.remaining() >= 5) {
            int mode = in.get();
            int seq = in.getInt();
            // Mode 1 picks the recipients bound to the stream; any other mode value picks players
            // by proximity.
            Set<UUID> recipients = mode == 1 ? tracker.voiceStreamBoundRecipients(sender) : tracker.voiceProximityRecipients(sender);
            float[] pos = tracker.voicePosition(sender);
            if (recipients.isEmpty() || pos == null) return;
            // Example: a 100-byte audio datagram leaves 62 bytes after the 33-byte header and the
            // 5 bytes of mode and sequence, so out is 1+16+12+4+62 = 95 bytes.
            ByteBuffer out = ByteBuffer.allocate(1 + 16 + 12 + 4 + in.remaining());
            out.put((byte) AUDIO_OUT).putLong(sender.getMostSignificantBits()).putLong(sender.getLeastSignificantBits());
            out.putFloat(pos[0]).putFloat(pos[1]).putFloat(pos[2]).putInt(seq).put(in);
            byte[] data = out.array();
            for (UUID recipient : recipients) {
                SocketAddress to = addresses.get(recipient);
                if (to != null) socket.send(new DatagramPacket(data, data.length, to));
            }
        }
    }
}
