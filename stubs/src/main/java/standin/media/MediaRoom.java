// Stands in for the media server's client library (a room connection that publishes and receives video).
package standin.media;

import java.io.*;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.function.BiConsumer;

/**
 * A participant's connection to a room of {@link MediaRoomServer}. A message on the wire is an int
 * length, then UTF strings and frames; the first string names the message.
 */
public final class MediaRoom {
    private final Socket socket;
    private final DataOutputStream out;
    private volatile BiConsumer<String, VideoFrame> frameListener = (identity, frame) -> {};

    private MediaRoom(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** Joins the room the token names; throws when the server refuses the token. */
    public static MediaRoom connect(String url, String token) throws IOException {
        URI uri = URI.create(url);
        MediaRoom room = new MediaRoom(new Socket(uri.getHost(), uri.getPort()));
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(room.socket.getInputStream()));
            send(room.out, "J", token);
            DataInputStream reply = recv(in);
            if (!reply.readUTF().equals("O")) throw new IOException("media room refused: " + reply.readUTF());
            daemon("media-room-reader", () -> room.readLoop(in));
            return room;
        } catch (IOException e) {
            room.disconnect();
            throw e;
        }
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
                DataInputStream m = recv(in);
                if (m.readUTF().equals("F")) frameListener.accept(m.readUTF(), readFrame(m));
            }
        } catch (IOException | RuntimeException e) {
            disconnect();
        }
    }

    static void send(DataOutputStream out, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof VideoFrame v) {
                ByteBuffer b = ByteBuffer.allocate(8 + v.argb().length * 4).putInt(v.width()).putInt(v.height());
                b.asIntBuffer().put(v.argb());
                d.write(b.array());
            } else {
                d.writeUTF((String) f);
            }
        }
        // Several threads forward to one participant; messages must not interleave.
        synchronized (out) {
            out.writeInt(bytes.size());
            bytes.writeTo(out);
            out.flush();
        }
    }

    static DataInputStream recv(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > 1 << 24) throw new IOException("bad message length " + n);
        return new DataInputStream(new ByteArrayInputStream(in.readNBytes(n)));
    }

    static VideoFrame readFrame(DataInputStream m) throws IOException {
        int w = m.readInt(), h = m.readInt();
        if (w <= 0 || h <= 0 || (long) w * h > 1 << 22) throw new IOException("bad frame size");
        int[] argb = new int[w * h];
        byte[] px = m.readNBytes(argb.length * 4);
        if (px.length != argb.length * 4) throw new IOException("short frame");
        ByteBuffer.wrap(px).asIntBuffer().get(argb);
        return new VideoFrame(w, h, argb);
    }

    static void daemon(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }
}
