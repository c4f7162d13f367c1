// Stands in for the media server's client library (a room connection that publishes and receives video).
package standin.media;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.function.BiConsumer;

/**
 * A participant's connection to a room of {@link MediaRoomServer}. A message on the wire is UTF
 * strings and frames; the first string names the message.
 */
public final class MediaRoom {
    private final Socket socket;
    private final DataOutputStream out;
    private volatile BiConsumer<String, VideoFrame> frameListener = (identity, frame) -> {};

    private MediaRoom(Socket socket) throws IOException {
        this.socket = socket;
        this.out = out(socket);
    }

    /** Joins the room the token names; throws when the server refuses the token. */
    public static MediaRoom connect(String url, String token) throws IOException {
        URI uri = URI.create(url);
        MediaRoom room = new MediaRoom(new Socket(uri.getHost(), uri.getPort()));
        DataInputStream in = in(room.socket);
        send(room.out, "J", token);
        if (!in.readUTF().equals("O")) {
            room.disconnect();
            throw new IOException("media room refused: " + in.readUTF());
        }
        daemon("media-room-reader", () -> room.readLoop(in));
        return room;
    }

    /** Sends a frame to every other participant of the room. */
    public void publish(VideoFrame frame) throws IOException {
        send(out, "F", frame);
    }

    /** Called on the reader thread with the sender's identity and each frame it publishes. */
    public void setFrameListener(BiConsumer<String, VideoFrame> listener) {
        this.frameListener = listener;
    }

    public boolean isConnected() {
        return !socket.isClosed();
    }

    public void disconnect() {
        try {
            socket.close();
        } catch (IOException alreadyGone) {
        }
    }

    private void readLoop(DataInputStream in) {
        try {
            while (true) {
                in.readUTF(); // "F": frames are all the server forwards
                frameListener.accept(in.readUTF(), readFrame(in));
            }
        } catch (IOException | RuntimeException e) {
            disconnect();
        }
    }

    static void send(DataOutputStream out, Object... fields) throws IOException {
        // Several threads forward to one participant; messages must not interleave.
        synchronized (out) {
            for (Object f : fields) {
                if (f instanceof VideoFrame v) {
                    out.writeInt(v.width());
                    out.writeInt(v.height());
                    for (int px : v.argb()) out.writeInt(px);
                } else {
                    out.writeUTF((String) f);
                }
            }
            out.flush();
        }
    }

    static VideoFrame readFrame(DataInputStream in) throws IOException {
        int w = in.readInt(), h = in.readInt();
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) argb[i] = in.readInt();
        return new VideoFrame(w, h, argb);
    }

    static DataInputStream in(Socket s) throws IOException {
        return new DataInputStream(new BufferedInputStream(s.getInputStream()));
    }

    static DataOutputStream out(Socket s) throws IOException {
        return new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    }

    static void daemon(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }
}
