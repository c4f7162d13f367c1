// Stands in for the webcam that the real mod opens through the native capture libraries it bundles.
package standin.camera;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A 64x36 camera whose frames show a bar moving across a gradient, with the frame counter in the
 * top row as white (1) and black (0) pixels, lowest bit first. Like the real capture backend, it
 * opens only from the directory the mod extracted its native files into.
 */
public final class StandInCamera implements AutoCloseable {
    /** The native backend file the camera needs in the extracted directory. */
    public static final String BACKEND_FILE = "standin-camera.backend";
    public static final int WIDTH = 64, HEIGHT = 36;

    private long frames;
    private volatile boolean open = true;

    private StandInCamera() {}

    public static StandInCamera open(Path nativesDir) throws IOException {
        if (nativesDir == null || !Files.isRegularFile(nativesDir.resolve(BACKEND_FILE))) {
            throw new IOException("camera backend " + BACKEND_FILE + " not found in " + nativesDir);
        }
        return new StandInCamera();
    }

    /** The next frame, ARGB row by row. */
    public synchronized int[] grab() throws IOException {
        if (!open) throw new IOException("camera closed");
        long n = frames++;
        int[] px = new int[WIDTH * HEIGHT];
        int bar = (int) (n % WIDTH);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean lit = y == 0 ? x < 32 && (n >> x & 1) == 1 : Math.abs(x - bar) < 3;
                px[y * WIDTH + x] = lit ? 0xFFFFFFFF : y == 0 ? 0xFF000000 : 0xFF000000 | x * 4 << 16 | y * 7 << 8 | 0x60;
            }
        }
        return px;
    }

    @Override
    public void close() {
        open = false;
    }
}
