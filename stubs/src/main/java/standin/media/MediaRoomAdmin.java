// Stands in for the media server's admin API client (egress: restreaming a participant to RTMP).
package standin.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

/** Starts and stops restreams on a {@link MediaRoomServer}, authorised with its API key. */
public final class MediaRoomAdmin {
    private final URI url;
    private final String apiKey;

    public MediaRoomAdmin(String url, String apiKey) {
        this.url = URI.create(url);
        this.apiKey = apiKey;
    }

    /** Restreams {@code identity}'s video in {@code room}; returns the egress id. The ingest is not reached. */
    public String startRestream(String room, String identity, String ingestUrl, String streamKey) throws IOException {
        return call("S", AccessToken.sign(apiKey, identity, room, 60, "admin"), ingestUrl + "/" + streamKey);
    }

    public void stopRestream(String egressId) throws IOException {
        call("X", AccessToken.sign(apiKey, "", "", 60, "admin"), egressId);
    }

    private String call(Object... request) throws IOException {
        try (Socket s = new Socket(url.getHost(), url.getPort())) {
            MediaRoom.send(MediaRoom.out(s), request);
            DataInputStream reply = MediaRoom.in(s);
            boolean ok = reply.readUTF().equals("O");
            String text = reply.readUTF();
            if (!ok) throw new IOException("media server: " + text);
            return text;
        }
    }
}
