// Stands in for the webcam that the real mod opens through the native capture libraries it bundles.
package standin.camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A 64x36 camera whose frames show a bar moving across a gradient. Like the real capture backend,
 * it opens only from the directory the mod extracted its native files into.
 */
public final class StandInCamera implements AutoCloseable {
    /** The native backend file the camera needs in the extracted directory. */
    public static final String BACKEND_FILE = "standin-camera.backend";
    public static final int WIDTH = 64, HEIGHT = 36;

    private long frames;

    private StandInCamera() {}

    public static StandInCamera open(Path nativesDir) throws IOException {
        if (!Files.isRegularFile(nativesDir.resolve(BACKEND_FILE))) {
            throw new IOException("camera backend " + BACKEND_FILE + " not found in " + nativesDir);
        }
        return new StandInCamera();
    }

    /** The next frame, ARGB row by row. A real camera can fail here; this one does not. */
    public int[] grab() throws IOException {
        int bar = (int) (frames++ % WIDTH);
        int[] px = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                px[y * WIDTH + x] = Math.abs(x - bar) < 3 ? 0xFFFFFFFF : 0xFF000000 | x * 4 << 16 | y * 7 << 8 | 0x60;
            }
        }
        return px;
    }

    @Override
    public void close() {
        // Nothing held: the frames are computed.
    }
}
