package com.dorlalix.client.voice;

import com.dorlalix.client.DorlaLixClient;
import com.dorlalix.client.capture.CaptureFactory;
import com.dorlalix.client.capture.CaptureStartResult;
import com.dorlalix.client.capture.MicCapture;
import com.dorlalix.client.capture.SpeakerDevices;
import com.dorlalix.client.config.DorlaLixClientConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * One voice session with the server's UDP relay: a send thread that captures, cleans up and sends
 * 20 ms mic frames plus keep-alives, and a receive thread that plays relayed frames at the
 * listener's volumes and the sender's distance. Each thread owns its audio line.
 */
public final class VoiceClient {

    static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    private static final int FRAME_SAMPLES = 320;
    private static final int FRAME_BYTES = FRAME_SAMPLES * 2;
    private static final byte KEEPALIVE = 0x00, AUDIO = 0x01, RELAYED_AUDIO = 0x02;
    private static final int RELAYED_HEADER = 1 + 16 + 12 + 4; // type, sender, x/y/z, seq
    private static final double NOISE_GATE_DB = -50; // quieter frames (after gain) are room noise
    private static final double AGC_TARGET_DB = -20;
    // How long after the speaker played something the mic may still hear it.
    private static final long ECHO_TAIL_NANOS = 200_000_000L;

    private final UUID uuid;
    private final byte[] secret;
    private final InetSocketAddress relay;
    private final int keepAliveMs;
    private final int proximityRange;

    private DatagramSocket socket;
    private volatile boolean running, micEnabled, muted, speaking, micRestart, mixerRestart;
    private volatile byte routingMode;
    private volatile long lastPlaybackNanos = System.nanoTime() - 2 * ECHO_TAIL_NANOS;

    // Send thread only.
    private int seq;
    private double agcGain = 1;

    public VoiceClient(UUID uuid, byte[] secret, String host, int port, int keepAliveMs, int proximityRange) {
        this.uuid = uuid;
        this.secret = secret;
        this.relay = new InetSocketAddress(host, port);
        this.keepAliveMs = keepAliveMs;
        this.proximityRange = proximityRange;
        this.routingMode = VoiceClientManager.getRoutingMode();
    }

    /** Opens the socket and starts both threads. */
    public void start() {
        try {
            if (relay.isUnresolved()) throw new SocketException("unknown host");
            socket = new DatagramSocket();
            // Lets the receive thread notice restarts and stop() without a packet arriving.
            socket.setSoTimeout(100);
        } catch (SocketException e) {
            DorlaLixClient.LOGGER.warn("[Voice] Could not open voice socket to {}: {}", relay, e.toString());
            return;
        }
        running = true;
        daemon("DorlaLix Voice Send", this::sendLoop);
        daemon("DorlaLix Voice Receive", this::receiveLoop);
    }

    /** Ends the session; the threads close their lines on their way out. */
    public void stop() {
        running = false;
        if (socket != null) socket.close();
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    /** Muted keeps the mic open, so unmuting is instant, but sends nothing. */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** True while the last mic frame went out. */
    public boolean isMicSpeaking() {
        return speaking;
    }

    /** 0 proximity, 1 stream-bound; stamped into every audio packet from now on. */
    public void setRoutingMode(byte mode) {
        routingMode = mode;
    }

    /** Reopens the mic, picking up a new device. */
    public void restartMic() {
        micRestart = true;
    }

    /** Reopens the speaker, picking up a new device. */
    public void restartMixer() {
        mixerRestart = true;
    }

    private void sendLoop() {
        MicCapture mic = null;
        byte[] pcm = new byte[FRAME_BYTES];
        // The first keep-alive goes out at once: it tells the relay where this client is.
        long lastKeepAlive = System.nanoTime() - keepAliveMs * 1_000_000L;
        try {
            while (running) {
                if (System.nanoTime() - lastKeepAlive >= keepAliveMs * 1_000_000L) {
                    send(header(KEEPALIVE, 0));
                    lastKeepAlive = System.nanoTime();
                }
                if (mic != null && (micRestart || !micEnabled)) {
                    mic.stop();
                    mic = null;
                }
                micRestart = false;
                if (mic == null && micEnabled) {
                    mic = CaptureFactory.createMicCapture();
                    CaptureStartResult failed = mic.start(DorlaLixClientConfig.getVoiceInputDevice(), FORMAT);
                    if (failed != null) {
                        mic = null;
                        // Not retried every frame: the manager enables the mic again when asked to.
                        micEnabled = false;
                        VoiceClientManager.onMicStartFailed(failed);
                        continue;
                    }
                    agcGain = 1;
                }
                if (mic == null || mic.read(pcm) < FRAME_BYTES) {
                    // Idle, or the line closed under us: wait one frame rather than spin.
                    speaking = false;
                    LockSupport.parkNanos(20_000_000L);
                    continue;
                }
                // Processed even while muted so auto gain tracks the room.
                speaking = process(pcm) && !muted && micEnabled;
                if (speaking) {
                    send(header(AUDIO, 5 + FRAME_BYTES).put(routingMode).putInt(seq++).put(pcm));
                }
            }
        } finally {
            if (mic != null) mic.stop();
            speaking = false;
        }
    }

    /** Applies gain and echo suppression to one frame in place; whether the gates let it through. */
    private boolean process(byte[] pcm) {
        double level = rms(pcm);
        double gain;
        if (DorlaLixClientConfig.isVoiceAutoGain()) {
            // Only on frames with some signal, and slowly, so silence does not wind it up nor words pump it.
            if (level > dbToLin(-60)) {
                double want = Math.max(dbToLin(-30), Math.min(dbToLin(30), dbToLin(AGC_TARGET_DB) / level));
                agcGain += (want - agcGain) * 0.05;
            }
            gain = agcGain;
        } else {
            gain = dbToLin(DorlaLixClientConfig.getVoiceMicGainDb());
        }
        if (DorlaLixClientConfig.isVoiceAecEnabled() && System.nanoTime() - lastPlaybackNanos < ECHO_TAIL_NANOS) {
            // Half-duplex ducking: -20 dB pushes the speaker's echo under the gate, not the louder talker.
            gain *= 0.1;
        }
        scale(pcm, 0, FRAME_BYTES, gain);
        double db = linToDb(level * gain);
        boolean voiced = !DorlaLixClientConfig.isVoiceNoiseSuppression() || db >= NOISE_GATE_DB;
        if ("VOICE_ACTIVATED".equals(DorlaLixClientConfig.getVoiceActivationMode())) {
            voiced &= db >= DorlaLixClientConfig.getVoiceActivationThresholdDb();
        }
        return voiced;
    }

    private void receiveLoop() {
        byte[] buf = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        SourceDataLine speaker = null;
        boolean speakerFailed = false;
        try {
            while (running) {
                if (mixerRestart) {
                    mixerRestart = false;
                    speakerFailed = false;
                    if (speaker != null) speaker.close();
                    speaker = null;
                }
                try {
                    packet.setLength(buf.length);
                    socket.receive(packet);
                } catch (IOException timeoutOrStopped) {
                    continue;
                }
                int len = packet.getLength();
                if (len <= RELAYED_HEADER || buf[0] != RELAYED_AUDIO) continue;
                ByteBuffer b = ByteBuffer.wrap(buf, 1, len - 1);
                UUID sender = new UUID(b.getLong(), b.getLong());
                float x = b.getFloat(), y = b.getFloat(), z = b.getFloat();
                // The seq that follows is unused: frames are played as they come.
                double volume = DorlaLixClientConfig.getVoiceOutputVolume()
                        * DorlaLixClientConfig.getVoicePlayerVolume(sender) * distanceFactor(x, y, z);
                if (volume <= 0) continue;
                if (speaker == null && !speakerFailed) {
                    try {
                        speaker = SpeakerDevices.openLine(DorlaLixClientConfig.getVoiceOutputDevice(), FORMAT);
                    } catch (LineUnavailableException | IllegalArgumentException e) {
                        // Logged once; voice stays silent until the player picks another speaker.
                        speakerFailed = true;
                        DorlaLixClient.LOGGER.warn("[Voice] Speaker unavailable: {}", e.toString());
                    }
                }
                if (speaker == null) continue;
                int pcmLen = (len - RELAYED_HEADER) & ~1;
                int peak = scale(buf, RELAYED_HEADER, pcmLen, volume);
                if (linToDb(peak / 32768.0) >= NOISE_GATE_DB) lastPlaybackNanos = System.nanoTime();
                speaker.write(buf, RELAYED_HEADER, pcmLen);
            }
        } finally {
            if (speaker != null) speaker.close();
        }
    }

    /** Linear falloff from full volume at the listener to silence at the proximity range. */
    private double distanceFactor(float x, float y, float z) {
        LocalPlayer me = Minecraft.getInstance().player;
        if (me == null) return 1;
        double dx = me.getX() - x, dy = me.getY() - y, dz = me.getZ() - z;
        return Math.max(0, 1 - Math.sqrt(dx * dx + dy * dy + dz * dz) / proximityRange);
    }

    /** The header every client packet starts with, with room for {@code extra} bytes after it. */
    private ByteBuffer header(byte type, int extra) {
        return ByteBuffer.allocate(33 + extra).put(type)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).put(secret);
    }

    private void send(ByteBuffer packet) {
        try {
            socket.send(new DatagramPacket(packet.array(), packet.capacity(), relay));
        } catch (IOException lost) {
            // Voice is lossy anyway; the next frame or keep-alive tries again.
        }
    }

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static int sample(byte[] b, int i) {
        return (short) ((b[i] & 0xff) | (b[i + 1] << 8));
    }

    /** Multiplies the samples in {@code b[off, off + len)} by {@code gain}, clipping; the loudest result. */
    private static int scale(byte[] b, int off, int len, double gain) {
        int peak = 0;
        for (int i = off; i < off + len; i += 2) {
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) Math.round(sample(b, i) * gain)));
            b[i] = (byte) s;
            b[i + 1] = (byte) (s >> 8);
            peak = Math.max(peak, Math.abs(s));
        }
        return peak;
    }

    private static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i < FRAME_BYTES; i += 2) {
            double v = sample(pcm, i) / 32768.0;
            sum += v * v;
        }
        return Math.sqrt(sum / FRAME_SAMPLES);
    }

    private static double dbToLin(double db) {
        return Math.pow(10, db / 20);
    }

    private static double linToDb(double lin) {
        return 20 * Math.log10(Math.max(lin, 1e-9));
    }
}
