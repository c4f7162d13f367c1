// Stands in for the media server (an SFU): rooms of participants, video forwarding, restream egresses.
package standin.media;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loopback TCP media server. A participant joins with an {@link AccessToken}; each frame it
 * publishes goes to every other participant of its room. {@link MediaRoomAdmin} starts and stops
 * restreams of a participant in a room; they are kept by id, since nothing here can reach an ingest server.
 */
public final class MediaRoomServer implements Closeable {
    private record Peer(String identity, DataOutputStream out) {}

    private final String apiKey;
    private final ServerSocket listener;
    private final Map<String, Set<Peer>> rooms = new ConcurrentHashMap<>();
    private final Map<String, String> egresses = new ConcurrentHashMap<>();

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
        return "tcp://localhost:" + listener.getLocalPort();
    }

    /** Stops taking participants; those joined stay until they leave. */
    @Override
    public void close() throws IOException {
        listener.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket c = listener.accept();
                MediaRoom.daemon("media-peer", () -> serve(c));
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket c) {
        Peer me = null;
        Set<Peer> peers = null;
        try (c) {
            DataInputStream in = MediaRoom.in(c);
            DataOutputStream out = MediaRoom.out(c);
            String type = in.readUTF();
            String[] token = AccessToken.verify(apiKey, in.readUTF());
            String grant = type.equals("J") ? "join" : "admin";
            if (token == null || !token[3].equals(grant)) {
                MediaRoom.send(out, "E", "invalid or expired token");
                return;
            }
            if (!type.equals("J")) {
                MediaRoom.send(out, (Object[]) admin(type, token, in));
                return;
            }
            me = new Peer(token[0], out);
            peers = rooms.computeIfAbsent(token[1], r -> ConcurrentHashMap.newKeySet());
            peers.add(me);
            MediaRoom.send(out, "O");
            while (true) {
                in.readUTF(); // "F": frames are all a participant sends
                VideoFrame frame = MediaRoom.readFrame(in);
                for (Peer p : peers) {
                    if (p == me) continue;
                    try {
                        MediaRoom.send(p.out(), "F", me.identity(), frame);
                    } catch (IOException gone) {
                        // Its own thread sees the broken connection and removes it.
                    }
                }
            }
        } catch (IOException left) {
        } finally {
            if (peers != null) peers.remove(me);
        }
    }

    /** Runs an admin request: a start needs the participant in the room; a stop needs a running egress. */
    private String[] admin(String type, String[] token, DataInputStream in) throws IOException {
        String arg = in.readUTF();
        if (type.equals("S")) {
            if (rooms.getOrDefault(token[1], Set.of()).stream().noneMatch(p -> p.identity().equals(token[0]))) {
                return new String[] {"E", token[0] + " is not in room " + token[1]};
            }
            String id = "EG_" + UUID.randomUUID();
            egresses.put(id, arg);
            return new String[] {"O", id};
        }
        return egresses.remove(arg) != null ? new String[] {"O", arg} : new String[] {"E", "no egress " + arg};
    }
}
