// Stands in for a decoded video frame of the media server's client library.
package standin.media;

/** One video frame: {@code width * height} pixels, 0xAARRGGBB, row by row. */
public record VideoFrame(int width, int height, int[] argb) {}
