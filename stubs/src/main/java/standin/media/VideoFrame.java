// Stands in for a decoded video frame of the media server's client library.
package standin.media;

/** One video frame: {@code width * height} pixels, 0xAARRGGBB, row by row. */
public record VideoFrame(int width, int height, int[] argb) {
    public VideoFrame {
        if (width <= 0 || height <= 0 || argb.length != width * height) {
            throw new IllegalArgumentException("frame " + width + "x" + height + " with " + argb.length + " pixels");
        }
    }
}
