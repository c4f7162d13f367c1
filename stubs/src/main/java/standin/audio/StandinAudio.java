// Stand-in for the sound devices this machine lacks: a Java Sound mixer provider with one
// microphone (a 440 Hz tone, or the WAV named by -Dstandin.mic.wav) and one speaker (appends what it
// plays to -Dstandin.speaker.out, default speaker-out.pcm, and counts bytes and peak level).
package standin.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.LockSupport;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

/** The provider Java Sound finds through META-INF/services; 16 kHz mono 16-bit LE only. */
public final class StandinAudio extends MixerProvider {
    public static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    static final Dev MIC = new Dev("Stand-in Microphone", TargetDataLine.class);
    static final Dev SPEAKER = new Dev("Stand-in Speaker", SourceDataLine.class);
    private static long speakerBytes;
    private static int speakerPeak;

    /** Bytes the speaker has played since the last reset. */
    public static synchronized long speakerBytes() { return speakerBytes; }
    /** Loudest absolute sample the speaker has played since the last reset. */
    public static synchronized int speakerPeak() { return speakerPeak; }
    public static synchronized void resetSpeaker() { speakerBytes = 0; speakerPeak = 0; }

    @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {MIC.info, SPEAKER.info}; }
    @Override public Mixer getMixer(Mixer.Info info) {
        if (info == MIC.info) return MIC;
        if (info == SPEAKER.info) return SPEAKER;
        throw new IllegalArgumentException("not a stand-in mixer: " + info);
    }

    /** The Line members neither device needs: no controls, no listeners. */
    abstract static class Inert implements Line {
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type t) { return false; }
        public Control getControl(Control.Type t) { return null; }
        public void addLineListener(LineListener l) { }
        public void removeLineListener(LineListener l) { }
    }

    /** A mixer offering one kind of line; the rest of the Mixer interface is inert. */
    static final class Dev extends Inert implements Mixer {
        final Mixer.Info info;
        final DataLine.Info lineInfo;
        final boolean mic;
        Dev(String name, Class<?> lineClass) {
            info = new Mixer.Info(name, "standin", "Stand-in " + lineClass.getSimpleName(), "1") {};
            lineInfo = new DataLine.Info(lineClass, FORMAT);
            mic = lineClass == TargetDataLine.class;
        }
        public Mixer.Info getMixerInfo() { return info; }
        public Line.Info[] getSourceLineInfo() { return mic ? new Line.Info[0] : new Line.Info[] {lineInfo}; }
        public Line.Info[] getTargetLineInfo() { return mic ? new Line.Info[] {lineInfo} : new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info i) { return isLineSupported(i) ? getTargetLineInfo() : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info i) { return i.matches(lineInfo); }
        /**
         * Returns a new line for any info without checking it, where a real Java Sound mixer
         * throws IllegalArgumentException for a line it does not support.
         */
        public Line getLine(Line.Info i) { return new Pcm(this); }
        public int getMaxLines(Line.Info i) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] l, boolean m) { }
        public void unsynchronize(Line[] l) { }
        public boolean isSynchronizationSupported(Line[] l, boolean m) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        /**
         * Reports open even before open and after close, unlike a real mixer.
         */
        public boolean isOpen() { return true; }
    }

    /** The mic's or the speaker's line; the mic is paced by the wall clock like a real device. */
    static final class Pcm extends Inert implements TargetDataLine, SourceDataLine {
        private final Dev dev;
        private byte[] wav;
        private OutputStream out;
        private long frames, startNanos;
        private volatile boolean open;
        Pcm(Dev dev) { this.dev = dev; }

        /**
         * Ignores the requested format and buffer size and always uses FORMAT, where a real line
         * throws IllegalArgumentException for a format it does not fully support.
         */
        public void open(AudioFormat f, int size) throws LineUnavailableException {
            try {
                String wavPath = System.getProperty("standin.mic.wav");
                if (dev.mic && wavPath != null) {
                    try (AudioInputStream in = AudioSystem.getAudioInputStream(
                            FORMAT, AudioSystem.getAudioInputStream(new File(wavPath)))) {
                        wav = in.readAllBytes();
                    }
                } else if (!dev.mic) {
                    out = new FileOutputStream(System.getProperty("standin.speaker.out", "speaker-out.pcm"), true);
                }
            } catch (IOException | UnsupportedAudioFileException e) {
                throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
            }
            startNanos = System.nanoTime();
            open = true;
        }
        public void open(AudioFormat f) throws LineUnavailableException { open(f, 4096); }
        public void open() throws LineUnavailableException { open(FORMAT); }

        public int read(byte[] b, int off, int len) {
            // A real mic hands out samples only as fast as it records them.
            long due = startNanos + (frames + len / 2) * 62_500, wait;
            while (open && (wait = due - System.nanoTime()) > 0) LockSupport.parkNanos(wait);
            for (int i = 0; i < len; i += 2, frames++) {
                int p = wav == null ? 0 : (int) (frames * 2 % wav.length);
                int s = wav != null ? (wav[p] & 0xff) | (wav[p + 1] << 8) : (int) (8000 * Math.sin(Math.PI * 440 * frames / 8000.0));
                b[off + i] = (byte) s;
                b[off + i + 1] = (byte) (s >> 8);
            }
            return open ? len : 0;
        }

        public int write(byte[] b, int off, int len) {
            int peak = 0;
            for (int i = 0; i < len; i += 2) peak = Math.max(peak, Math.abs((short) ((b[off + i] & 0xff) | (b[off + i + 1] << 8))));
            synchronized (StandinAudio.class) {
                try { out.write(b, off, len); } catch (IOException e) { throw new IllegalStateException(e); }
                speakerBytes += len;
                speakerPeak = Math.max(speakerPeak, peak);
            }
            return len;
        }

        public void close() {
            open = false;
            try { if (out != null) out.close(); } catch (IOException ignored) { }
        }
        public boolean isOpen() { return open; }
        public Line.Info getLineInfo() { return dev.lineInfo; }
        public AudioFormat getFormat() { return FORMAT; }
        public int getBufferSize() { return 4096; }
        /**
         * Always 0 for the mic, while a real capture line reports how many captured bytes can be
         * read without blocking.
         */
        public int available() { return dev.mic ? 0 : 4096; }
        public void drain() { }
        public void flush() { }
        /**
         * Starting and stopping change nothing in this stub, so data flows from open to close,
         * whereas a real line moves data only between start and stop.
         */
        public void start() { }
        public void stop() { }
        public boolean isRunning() { return open; }
        public boolean isActive() { return open; }
        public int getFramePosition() { return (int) frames; }
        public long getLongFramePosition() { return frames; }
        public long getMicrosecondPosition() { return frames * 125 / 2; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
