package com.dorlalix.client.capture;

import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/** Microphone capture on Java Sound. Not thread-safe: one thread starts, reads and stops it. */
public final class MicCapture {

    private TargetDataLine line;

    MicCapture() {}

    /** The microphones, numbered from 0. */
    public List<MicDevice> enumerateMicDevices() {
        return SpeakerDevices.devices(TargetDataLine.class, (index, name) -> new MicDevice(index, name, name));
    }

    /**
     * Opens and starts the device named {@code deviceId} ("" = default) in {@code format}.
     *
     * @return null when capturing, else why not
     */
    public CaptureStartResult start(String deviceId, AudioFormat format) {
        DataLine.Info want = new DataLine.Info(TargetDataLine.class, format);
        boolean named = deviceId != null && !deviceId.isEmpty();
        Mixer mixer = SpeakerDevices.mixer(deviceId);
        if (named ? mixer == null || !mixer.isLineSupported(want) : !AudioSystem.isLineSupported(want)) {
            return new CaptureStartResult("NO_DEVICE", "no microphone '" + deviceId + "' for " + format);
        }
        try {
            line = (TargetDataLine) (named ? mixer.getLine(want) : AudioSystem.getLine(want));
            line.open(format);
            line.start();
            return null;
        } catch (LineUnavailableException | IllegalArgumentException e) {
            stop();
            return new CaptureStartResult("LINE_UNAVAILABLE", e.toString());
        }
    }

    /** Blocks until {@code buf} is full (or the line closes); returns the bytes read. */
    public int read(byte[] buf) {
        return line.read(buf, 0, buf.length);
    }

    public void stop() {
        if (line != null) {
            line.close();
            line = null;
        }
    }
}
