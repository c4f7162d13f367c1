package com.dorlalix.client.capture;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/** Microphone capture on Java Sound. Not thread-safe: one thread starts, reads and stops it. */
public final class MicCapture {

    private TargetDataLine line;

    MicCapture() {}

    /** Every mixer with a TargetDataLine, numbered from 0 in Java Sound's order. */
    public List<MicDevice> enumerateMicDevices() {
        List<MicDevice> out = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(info).isLineSupported(new Line.Info(TargetDataLine.class))) {
                out.add(new MicDevice(out.size(), info.getName(), info.getName()));
            }
        }
        return out;
    }

    /**
     * Opens and starts the device named {@code deviceId} ("" = default) in {@code format}.
     *
     * @return null when capturing, else why not
     */
    public CaptureStartResult start(String deviceId, AudioFormat format) {
        DataLine.Info want = new DataLine.Info(TargetDataLine.class, format);
        try {
            if (deviceId == null || deviceId.isEmpty()) {
                if (!AudioSystem.isLineSupported(want)) {
                    return new CaptureStartResult("NO_DEVICE", "no microphone supports " + format);
                }
                line = (TargetDataLine) AudioSystem.getLine(want);
            } else {
                Mixer mixer = findMixer(deviceId);
                if (mixer == null || !mixer.isLineSupported(want)) {
                    return new CaptureStartResult("NO_DEVICE", "microphone '" + deviceId + "' not found or no " + format);
                }
                line = (TargetDataLine) mixer.getLine(want);
            }
            // Four frames of buffer: enough to ride out a late read, small enough to keep latency low.
            line.open(format, format.getFrameSize() * (int) format.getSampleRate() / 50 * 4);
            line.start();
            return null;
        } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
            stop();
            return new CaptureStartResult("LINE_UNAVAILABLE", e.toString());
        }
    }

    /** Blocks until {@code buf} is full (or the line closes); returns the bytes read. */
    public int read(byte[] buf) {
        TargetDataLine l = line;
        return l == null ? -1 : l.read(buf, 0, buf.length);
    }

    public void stop() {
        if (line != null) {
            line.close();
            line = null;
        }
    }

    private static Mixer findMixer(String name) {
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(name)) return AudioSystem.getMixer(info);
        }
        return null;
    }
}
