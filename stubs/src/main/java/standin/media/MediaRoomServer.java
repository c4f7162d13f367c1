// Stands in for the media server (an SFU): rooms of participants, video forwarding, restream egresses.
package standin.media;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loopback TCP media server. A participant joins with an {@link AccessToken}; each frame it
 * publishes goes to every other participant of its room. {@link MediaRoomAdmin} starts and stops
 * restreams, which are only recorded, since nothing here can reach an ingest server.
 */
public final class MediaRoomServer implements Closeable {
    private record Peer(String identity, Socket socket, DataOutputStream out) {}

    private final String apiKey;
    private final ServerSocket listener;
    private final Map<String, Set<Peer>> rooms = new ConcurrentHashMap<>();
    private final Map<String, String> restreams = new ConcurrentHashMap<>();

    private MediaRoomServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        this.listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static MediaRoomServer start(String apiKey) throws IOException {
        MediaRoomServer server = new MediaRoomServer(apiKey);
        MediaRoom.daemon("media-server", server::acceptLoop);
        return server;
    }

    public String url() {
        return "tcp://127.0.0.1:" + listener.getLocalPort();
    }

    /** Running restreams: egress id to "room/identity -> ingest url". */
    public Map<String, String> restreams() {
        return Map.copyOf(restreams);
    }

    @Override
    public void close() throws IOException {
        listener.close();
        for (Set<Peer> peers : rooms.values()) {
            for (Peer p : peers) p.socket().close();
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket c = listener.accept();
                MediaRoom.daemon("media-peer", () -> serve(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        Peer me = null;
        Set<Peer> peers = null;
        try (c) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(c.getOutputStream()));
            DataInputStream m = MediaRoom.recv(in);
            String type = m.readUTF();
            String[] token = AccessToken.verify(apiKey, m.readUTF());
            String grant = type.equals("J") ? "join" : "admin";
            if (token == null || !token[2].equals(grant)) {
                MediaRoom.send(out, "E", "invalid or expired token");
                return;
            }
            if (!type.equals("J")) {
                MediaRoom.send(out, (Object[]) admin(type, token, m));
                return;
            }
            me = new Peer(token[0], c, out);
            peers = rooms.computeIfAbsent(token[1], r -> ConcurrentHashMap.newKeySet());
            peers.add(me);
            MediaRoom.send(out, "O");
            while (true) {
                m = MediaRoom.recv(in);
                if (!m.readUTF().equals("F")) continue;
                VideoFrame frame = MediaRoom.readFrame(m);
                for (Peer p : peers) {
                    if (p == me) continue;
                    try {
                        MediaRoom.send(p.out(), "F", me.identity(), frame);
                    } catch (IOException e) {
                        p.socket().close();
                    }
                }
            }
        } catch (IOException left) {
        } finally {
            if (peers != null) peers.remove(me);
        }
    }

    /** Runs an admin request; the reply is {"O", egress id} or {"E", error}. */
    private String[] admin(String type, String[] token, DataInputStream m) throws IOException {
        if (type.equals("S")) {
            String ingest = m.readUTF(), key = m.readUTF();
            if (!ingest.startsWith("rtmp://") && !ingest.startsWith("rtmps://")) {
                return new String[] {"E", "ingest url must be rtmp:// or rtmps://"};
            }
            if (key.isBlank()) return new String[] {"E", "stream key is empty"};
            String id = "EG_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            restreams.put(id, token[1] + "/" + token[0] + " -> " + ingest);
            return new String[] {"O", id};
        }
        String id = m.readUTF();
        return restreams.remove(id) == null ? new String[] {"E", "no such egress " + id} : new String[] {"O", id};
    }
}
