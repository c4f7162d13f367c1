/*
 * Keeps the client's settings in one Data object that Gson reads from and writes to
 * dorlalix-client.json in the Fabric config directory. load() replaces the whole object. It falls
 * back to fresh defaults when the file is missing, empty or unreadable, then saves at once so the
 * file is rewritten in the current shape. Each setter changes one field and then calls save(),
 * which serializes the entire object, so every change reaches disk before the setter returns. data
 * is volatile so other threads see the object load() installs. load, save and the per-player
 * volume methods lock on the class, while the other getters and setters do not.
 */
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

    /**
     * Pretty printing writes one field per line in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The file's shape, with a fresh install's defaults. */
    private static final class Data {
        /**
         * Keys absent from the file keep these initializer values, because Gson builds Data
         * through its no-argument constructor before filling in what it finds.
         */
        int proximityRange = 32;
        WebcamPosition webcamPosition = WebcamPosition.ABOVE;
        WebcamSide webcamSide = WebcamSide.RIGHT;
        SelfViewSize selfViewSize = SelfViewSize.MEDIUM;
        /**
         * Proximity range is in blocks; WebcamBillboardFeature treats -1 as no limit.
         */
        String voiceRoutingMode = "PROXIMITY";
        String voiceInputDevice = "";
        String voiceOutputDevice = "";
        float voiceOutputVolume = 1.0f;
        /**
         * Fields with no initializer start at Java defaults: 0 dB mic gain, auto gain off, consent
         * not accepted and no age band.
         */
        int voiceMicGainDb;
        boolean voiceAutoGain;
        boolean voiceNoiseSuppression = true;
        boolean voiceAecEnabled = true;
        String voiceActivationMode = "OPEN_MIC";
        int voiceActivationThresholdDb = -40;
        /**
         * Keyed by the UUID's string form because JSON object keys are strings.
         */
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
                // An empty file makes fromJson return null, which takes the same default path as a
                // parse error.
                loaded = GSON.fromJson(Files.readString(f), Data.class);
            } catch (IOException | JsonParseException e) {
                DorlaLixClient.LOGGER.warn("[Config] {} unreadable, using defaults: {}", f, e.toString());
            }
        }
        data = loaded != null ? loaded : new Data();
        // Saving right after loading writes the defaults for a fresh install, or replaces a
        // corrupt file with them.
        save();
    }

    private static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            // The whole object is written on every call, so one save covers all pending field
            // changes.
            Files.writeString(f, GSON.toJson(data));
        } catch (IOException e) {
            // A failed write is only logged; the in-memory value stays changed until the next
            // load.
            DorlaLixClient.LOGGER.warn("[Config] could not save {}: {}", f, e.toString());
        }
    }

    public static int getProximityRange() {
        return data.proximityRange;
    }

    public static void setProximityRange(int value) {
        data.proximityRange = value;
        save();
    }

    public static WebcamPosition getWebcamPosition() {
        return data.webcamPosition;
    }

    public static void setWebcamPosition(WebcamPosition value) {
        data.webcamPosition = value;
        save();
    }

    public static WebcamSide getWebcamSide() {
        return data.webcamSide;
    }

    public static void setWebcamSide(WebcamSide value) {
        data.webcamSide = value;
        save();
    }

    public static SelfViewSize getSelfViewSize() {
        return data.selfViewSize;
    }

    public static void setSelfViewSize(SelfViewSize value) {
        data.selfViewSize = value;
        save();
    }

    public static String getVoiceRoutingMode() {
        return data.voiceRoutingMode;
    }

    public static void setVoiceRoutingMode(String value) {
        data.voiceRoutingMode = value;
        save();
    }

    /** Mixer name of the microphone; "" is the system default. */
    public static String getVoiceInputDevice() {
        return data.voiceInputDevice;
    }

    public static void setVoiceInputDevice(String value) {
        data.voiceInputDevice = value;
        save();
    }

    /** Mixer name of the speaker; "" is the system default. */
    public static String getVoiceOutputDevice() {
        return data.voiceOutputDevice;
    }

    public static void setVoiceOutputDevice(String value) {
        data.voiceOutputDevice = value;
        save();
    }

    public static float getVoiceOutputVolume() {
        return data.voiceOutputVolume;
    }

    public static void setVoiceOutputVolume(float value) {
        data.voiceOutputVolume = value;
        save();
    }

    public static int getVoiceMicGainDb() {
        return data.voiceMicGainDb;
    }

    public static void setVoiceMicGainDb(int value) {
        data.voiceMicGainDb = value;
        save();
    }

    public static boolean isVoiceAutoGain() {
        return data.voiceAutoGain;
    }

    public static void setVoiceAutoGain(boolean value) {
        data.voiceAutoGain = value;
        save();
    }

    public static boolean isVoiceNoiseSuppression() {
        return data.voiceNoiseSuppression;
    }

    public static void setVoiceNoiseSuppression(boolean value) {
        data.voiceNoiseSuppression = value;
        save();
    }

    public static boolean isVoiceAecEnabled() {
        return data.voiceAecEnabled;
    }

    public static void setVoiceAecEnabled(boolean value) {
        data.voiceAecEnabled = value;
        save();
    }

    /** One of OPEN_MIC, PUSH_TO_TALK, VOICE_ACTIVATED. */
    public static String getVoiceActivationMode() {
        return data.voiceActivationMode;
    }

    public static void setVoiceActivationMode(String value) {
        data.voiceActivationMode = value;
        save();
    }

    public static boolean isVoicePushToTalk() {
        // Only the exact string PUSH_TO_TALK matches; any other value, including null or different
        // case, reads as not push-to-talk.
        return "PUSH_TO_TALK".equals(data.voiceActivationMode);
    }

    public static int getVoiceActivationThresholdDb() {
        return data.voiceActivationThresholdDb;
    }

    public static void setVoiceActivationThresholdDb(int value) {
        data.voiceActivationThresholdDb = value;
        save();
    }

    /** Volume for one player's voice, 0..2; players never adjusted play at 1. */
    public static synchronized float getVoicePlayerVolume(UUID player) {
        // A player with no stored entry plays at 1.0.
        Float volume = data.voicePlayerVolumes.get(player.toString());
        return volume != null ? volume : 1.0f;
    }

    public static synchronized void setVoicePlayerVolume(UUID player, float volume) {
        // The volume is stored as given, with no clamping to the 0..2 range.
        data.voicePlayerVolumes.put(player.toString(), volume);
        save();
    }

    /** Epoch ms, or null if never. */
    public static Long getLastUpdateCheckAt() {
        return data.lastUpdateCheckAt;
    }

    public static String getCachedLatestVersion() {
        return data.cachedLatestVersion;
    }

    public static String getCachedReleaseUrl() {
        return data.cachedReleaseUrl;
    }

    public static void recordUpdateCheck(String latestVersion, String releaseUrl) {
        // The timestamp is wall-clock epoch milliseconds, and all three fields go out in a single
        // save.
        data.lastUpdateCheckAt = System.currentTimeMillis();
        data.cachedLatestVersion = latestVersion;
        data.cachedReleaseUrl = releaseUrl;
        save();
    }

    public static boolean isConsentAccepted() {
        return data.consentAccepted;
    }

    public static void setConsentAccepted(boolean value) {
        data.consentAccepted = value;
        save();
    }

    /** Null before the player picked one. */
    public static String getAgeBand() {
        return data.ageBand;
    }

    public static void setAgeBand(String value) {
        data.ageBand = value;
        save();
    }
}
