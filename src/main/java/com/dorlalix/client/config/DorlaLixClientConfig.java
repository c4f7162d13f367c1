package com.dorlalix.client.config;

import com.dorlalix.client.DorlaLixClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/** The client's settings in {@code dorlalix-client.json}; every setter saves at once. */
public final class DorlaLixClientConfig {

    /** Where a streamer's billboard is drawn relative to the player. */
    public enum WebcamPosition { ABOVE, BESIDE }

    /** Which side of the screen the self view sits on. */
    public enum WebcamSide { LEFT, RIGHT }

    /** Size of the self view. */
    public enum SelfViewSize { SMALL, MEDIUM, LARGE }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The file's shape, with a fresh install's defaults. */
    private static final class Data {
        int proximityRange = 32;
        WebcamPosition webcamPosition = WebcamPosition.ABOVE;
        WebcamSide webcamSide = WebcamSide.RIGHT;
        SelfViewSize selfViewSize = SelfViewSize.MEDIUM;
        String voiceRoutingMode = "PROXIMITY";
        String voiceInputDevice = "";
        String voiceOutputDevice = "";
        float voiceOutputVolume = 1.0f;
        int voiceMicGainDb;
        boolean voiceAutoGain;
        boolean voiceNoiseSuppression = true;
        boolean voiceAecEnabled = true;
        String voiceActivationMode = "OPEN_MIC";
        int voiceActivationThresholdDb = -40;
        Map<String, Float> voicePlayerVolumes = new HashMap<>();
        Long lastUpdateCheckAt;
        String cachedLatestVersion;
        String cachedReleaseUrl;
        boolean consentAccepted;
        String ageBand;
    }

    // Defaults until load() runs.
    private static volatile Data data = new Data();

    private DorlaLixClientConfig() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("dorlalix-client.json");
    }

    public static synchronized void load() {
        Path f = file();
        Data loaded = null;
        if (Files.exists(f)) {
            try {
                loaded = GSON.fromJson(Files.readString(f), Data.class);
            } catch (IOException | JsonParseException e) {
                DorlaLixClient.LOGGER.warn("[Config] {} unreadable, using defaults: {}", f, e.toString());
            }
        }
        data = loaded != null ? loaded : new Data();
        save();
    }

    private static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(data));
        } catch (IOException e) {
            DorlaLixClient.LOGGER.warn("[Config] could not save {}: {}", f, e.toString());
        }
    }

    public static int getProximityRange() { return data.proximityRange; }
    public static void setProximityRange(int v) { data.proximityRange = v; save(); }

    public static WebcamPosition getWebcamPosition() { return data.webcamPosition; }
    public static void setWebcamPosition(WebcamPosition v) { data.webcamPosition = v; save(); }

    public static WebcamSide getWebcamSide() { return data.webcamSide; }
    public static void setWebcamSide(WebcamSide v) { data.webcamSide = v; save(); }

    public static SelfViewSize getSelfViewSize() { return data.selfViewSize; }
    public static void setSelfViewSize(SelfViewSize v) { data.selfViewSize = v; save(); }

    public static String getVoiceRoutingMode() { return data.voiceRoutingMode; }
    public static void setVoiceRoutingMode(String v) { data.voiceRoutingMode = v; save(); }

    /** Mixer name of the microphone; "" is the system default. */
    public static String getVoiceInputDevice() { return data.voiceInputDevice; }
    public static void setVoiceInputDevice(String v) { data.voiceInputDevice = v; save(); }

    /** Mixer name of the speaker; "" is the system default. */
    public static String getVoiceOutputDevice() { return data.voiceOutputDevice; }
    public static void setVoiceOutputDevice(String v) { data.voiceOutputDevice = v; save(); }

    public static float getVoiceOutputVolume() { return data.voiceOutputVolume; }
    public static void setVoiceOutputVolume(float v) { data.voiceOutputVolume = v; save(); }

    public static int getVoiceMicGainDb() { return data.voiceMicGainDb; }
    public static void setVoiceMicGainDb(int v) { data.voiceMicGainDb = v; save(); }

    public static boolean isVoiceAutoGain() { return data.voiceAutoGain; }
    public static void setVoiceAutoGain(boolean v) { data.voiceAutoGain = v; save(); }

    public static boolean isVoiceNoiseSuppression() { return data.voiceNoiseSuppression; }
    public static void setVoiceNoiseSuppression(boolean v) { data.voiceNoiseSuppression = v; save(); }

    public static boolean isVoiceAecEnabled() { return data.voiceAecEnabled; }
    public static void setVoiceAecEnabled(boolean v) { data.voiceAecEnabled = v; save(); }

    /** One of OPEN_MIC, PUSH_TO_TALK, VOICE_ACTIVATED. */
    public static String getVoiceActivationMode() { return data.voiceActivationMode; }
    public static void setVoiceActivationMode(String v) { data.voiceActivationMode = v; save(); }

    public static boolean isVoicePushToTalk() { return "PUSH_TO_TALK".equals(data.voiceActivationMode); }

    public static int getVoiceActivationThresholdDb() { return data.voiceActivationThresholdDb; }
    public static void setVoiceActivationThresholdDb(int v) { data.voiceActivationThresholdDb = v; save(); }

    /** Volume for one player's voice, 0..2; players never adjusted play at 1. */
    public static synchronized float getVoicePlayerVolume(UUID player) {
        Float v = data.voicePlayerVolumes.get(player.toString());
        return v != null ? v : 1.0f;
    }

    public static synchronized void setVoicePlayerVolume(UUID player, float v) {
        data.voicePlayerVolumes.put(player.toString(), v);
        save();
    }

    /** Epoch ms, or null if never. */
    public static Long getLastUpdateCheckAt() { return data.lastUpdateCheckAt; }
    public static String getCachedLatestVersion() { return data.cachedLatestVersion; }
    public static String getCachedReleaseUrl() { return data.cachedReleaseUrl; }

    public static void recordUpdateCheck(String latestVersion, String releaseUrl) {
        data.lastUpdateCheckAt = System.currentTimeMillis();
        data.cachedLatestVersion = latestVersion;
        data.cachedReleaseUrl = releaseUrl;
        save();
    }

    public static boolean isConsentAccepted() { return data.consentAccepted; }
    public static void setConsentAccepted(boolean v) { data.consentAccepted = v; save(); }

    /** Null before the player picked one. */
    public static String getAgeBand() { return data.ageBand; }
    public static void setAgeBand(String v) { data.ageBand = v; save(); }
}
