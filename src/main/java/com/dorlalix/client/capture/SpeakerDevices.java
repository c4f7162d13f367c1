package com.dorlalix.client.capture;

import java.util.ArrayList;
import java.util.List;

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

    /** Every mixer with a SourceDataLine, numbered from 0 in Java Sound's order. */
    public static List<SpeakerDevice> enumerate() {
        List<SpeakerDevice> out = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(info).isLineSupported(new Line.Info(SourceDataLine.class))) {
                out.add(new SpeakerDevice(out.size(), info.getName(), info.getName()));
            }
        }
        return out;
    }

    /**
     * Opens and starts a line on the speaker {@code mixerId}. An empty id, or a speaker that is no
     * longer there, gets the system default: losing a headset should not silence voice chat.
     */
    public static SourceDataLine openLine(String mixerId, AudioFormat format, int bufferBytes)
            throws LineUnavailableException {
        DataLine.Info want = new DataLine.Info(SourceDataLine.class, format);
        Mixer mixer = null;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(mixerId)) mixer = AudioSystem.getMixer(info);
        }
        SourceDataLine line = (SourceDataLine) (mixer != null && mixer.isLineSupported(want)
                ? mixer.getLine(want) : AudioSystem.getLine(want));
        line.open(format, bufferBytes);
        line.start();
        return line;
    }
}
