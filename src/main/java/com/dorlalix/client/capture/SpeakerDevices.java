package com.dorlalix.client.capture;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/** Finds and opens the Java Sound mixers that can play audio. */
public final class SpeakerDevices {

    private SpeakerDevices() {}

    /** The speakers, numbered from 0. */
    public static List<SpeakerDevice> enumerate() {
        return devices(SourceDataLine.class, (index, name) -> new SpeakerDevice(index, name, name));
    }

    /**
     * Opens and starts a line on the speaker {@code mixerId}. An empty id, or a speaker that is no
     * longer there, gets the system default: losing a headset should not silence voice chat.
     */
    public static SourceDataLine openLine(String mixerId, AudioFormat format) throws LineUnavailableException {
        DataLine.Info want = new DataLine.Info(SourceDataLine.class, format);
        Mixer mixer = mixer(mixerId);
        SourceDataLine line = (SourceDataLine) (mixer != null && mixer.isLineSupported(want)
                ? mixer.getLine(want) : AudioSystem.getLine(want));
        line.open(format);
        line.start();
        return line;
    }

    /** Every mixer with a {@code lineClass} line, numbered from 0 in Java Sound's order. */
    static <T> List<T> devices(Class<?> lineClass, BiFunction<Integer, String, T> device) {
        List<T> out = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(info).isLineSupported(new Line.Info(lineClass))) {
                out.add(device.apply(out.size(), info.getName()));
            }
        }
        return out;
    }

    /** The mixer named {@code name}, or null. */
    static Mixer mixer(String name) {
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(name)) return AudioSystem.getMixer(info);
        }
        return null;
    }
}
