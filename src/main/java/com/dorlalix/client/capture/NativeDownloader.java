package com.dorlalix.client.capture;

import com.dorlalix.DorlaLixConstants;
import com.dorlalix.client.capture.NativeDownloadState.Stage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Extracts the native capture libraries bundled in the JAR under {@code natives/<platform>/} into
 * {@code <config>/dorlalix/natives/<version>/}, checking each against the SHA-256 sums in the
 * bundled {@value #MANIFEST} ({@code <hex>  <file>} a line). Progress goes to
 * {@link NativeDownloadState}.
 */
public final class NativeDownloader {
    static final String MANIFEST = "SHA256SUMS";

    private static volatile Path extractedDir;
    private static volatile boolean diskChecked;

    private NativeDownloader() {}

    /** One of windows-x64, macos-x64, macos-arm64, linux-x64, linux-arm64. */
    public static String currentPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String cpu = arch.equals("aarch64") || arch.startsWith("arm") ? "arm64" : "x64";
        if (os.startsWith("windows")) return "windows-x64";
        if (os.startsWith("mac")) return "macos-" + cpu;
        return "linux-" + cpu;
    }

    /** Windows capture needs no setup screen; Mac and Linux wait until the natives are extracted. */
    public static boolean isReady() {
        return currentPlatform().startsWith("windows") || getExtractedDir() != null;
    }

    /** Where this version's natives were extracted and verified, or null when they are not yet. */
    public static Path getExtractedDir() {
        if (extractedDir == null && !diskChecked) {
            diskChecked = true;
            // An earlier launch may have extracted them; hashing once per launch is enough.
            Path dir = targetDir(configDir(), DorlaLixConstants.MOD_VERSION);
            try {
                if (matches(dir, readManifest(NativeDownloader.class.getClassLoader(), currentPlatform()))) {
                    extractedDir = dir;
                }
            } catch (IOException | RuntimeException notYet) {
            }
        }
        return extractedDir;
    }

    /** Runs the extraction on the calling thread; true when the natives are in place. */
    public static boolean extractFromJar(String version) {
        return extract(version, currentPlatform(), NativeDownloader.class.getClassLoader(), configDir());
    }

    static synchronized boolean extract(String version, String platform, ClassLoader jar, Path configDir) {
        Path dir = targetDir(configDir, version);
        try {
            NativeDownloadState.set(Stage.DOWNLOADING, null);
            Map<String, String> sums = readManifest(jar, platform);
            if (!matches(dir, sums)) {
                // Read and checked in memory, so a bad file leaves nothing behind on disk.
                Map<String, byte[]> files = new LinkedHashMap<>();
                for (String name : sums.keySet()) files.put(name, read(jar, platform + "/" + name));
                NativeDownloadState.set(Stage.VERIFYING, null);
                for (String name : sums.keySet()) {
                    if (!sha256(files.get(name)).equalsIgnoreCase(sums.get(name))) {
                        throw new IOException("Checksum mismatch for " + name);
                    }
                }
                NativeDownloadState.set(Stage.EXTRACTING, null);
                Files.createDirectories(dir);
                for (var f : files.entrySet()) Files.write(dir.resolve(f.getKey()), f.getValue());
            }
            extractedDir = dir;
            NativeDownloadState.set(Stage.DONE, null);
            return true;
        } catch (IOException | RuntimeException e) {
            NativeDownloadState.set(Stage.FAILED, e.getMessage());
            return false;
        }
    }

    private static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    private static Path targetDir(Path configDir, String version) {
        return configDir.resolve("dorlalix/natives/" + version);
    }

    /** File name to expected hex digest, in manifest order. */
    private static Map<String, String> readManifest(ClassLoader jar, String platform) throws IOException {
        Map<String, String> sums = new LinkedHashMap<>();
        for (String line : new String(read(jar, platform + "/" + MANIFEST), StandardCharsets.UTF_8).split("\\R")) {
            String[] f = line.split("\\s+", 2);
            sums.put(f[1], f[0]);
        }
        return sums;
    }

    private static byte[] read(ClassLoader jar, String path) throws IOException {
        try (InputStream in = jar.getResourceAsStream("natives/" + path)) {
            if (in == null) throw new IOException("This build bundles no natives/" + path);
            return in.readAllBytes();
        }
    }

    private static boolean matches(Path dir, Map<String, String> sums) throws IOException {
        for (var e : sums.entrySet()) {
            Path file = dir.resolve(e.getKey());
            if (!Files.isRegularFile(file) || !sha256(Files.readAllBytes(file)).equalsIgnoreCase(e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
