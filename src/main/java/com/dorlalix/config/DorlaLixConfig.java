package com.dorlalix.config;

import com.dorlalix.DorlaLix;
import com.dorlalix.loader.DorlaLixLoaderAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The server's settings, kept as JSON in the config directory. The licence key and server id stay
 * empty until the API hands them out. The system properties dorlalix.apiUrl, dorlalix.mediaUrl and
 * dorlalix.mediaKey override the file, so a run can point them at this machine.
 */
public final class DorlaLixConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DEFAULT_API_URL = "http://localhost:8787";
    private static DorlaLixConfig instance = new DorlaLixConfig();

    public String apiUrl = DEFAULT_API_URL;
    public String licenseKey = "";
    public String serverId = "";
    public int proximityRange = 32;
    public String voiceRelayHost = "localhost";
    /** 0 lets the relay take any free port; the port in use goes to clients in VoiceConnectS2C. */
    public int voiceRelayPort = 0;
    public String mediaUrl = "";
    public String mediaKey = "";

    public static DorlaLixConfig get() {
        return instance;
    }

    /** Reads the file, writing one with the defaults when there is none. */
    public static void load() {
        instance = new DorlaLixConfig();
        try {
            if (Files.exists(file())) instance = GSON.fromJson(Files.readString(file()), DorlaLixConfig.class);
            instance.save();
        } catch (IOException | RuntimeException e) {
            DorlaLix.LOGGER.error("Could not read {}, using defaults: {}", file(), e.getMessage());
            instance = new DorlaLixConfig();
        }
    }

    public void save() {
        try {
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            DorlaLix.LOGGER.error("Could not save {}: {}", file(), e.getMessage());
        }
    }

    public String getApiUrl() {
        return System.getProperty("dorlalix.apiUrl", apiUrl);
    }

    public String getMediaUrl() {
        return System.getProperty("dorlalix.mediaUrl", mediaUrl);
    }

    public String getMediaKey() {
        return System.getProperty("dorlalix.mediaKey", mediaKey);
    }

    /** The API URL for the client's update check: the setting when there is one, else the default. */
    public static String resolveApiUrlForClient() {
        String url = instance.getApiUrl();
        return url != null && !url.isBlank() ? url : DEFAULT_API_URL;
    }

    private static Path file() {
        return DorlaLixLoaderAdapter.INSTANCE.getConfigDir().resolve("dorlalix.json");
    }
}
