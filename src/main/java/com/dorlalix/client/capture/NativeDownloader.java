package com.dorlalix.client.capture;

import com.dorlalix.client.capture.NativeDownloadState.Stage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts the native capture libraries bundled in the JAR under {@code natives/<platform>/} into
 * {@code <config>/dorlalix/natives/<version>/}, checking each against the SHA-256 sums in the
 * bundled {@value #MANIFEST} ({@code <hex>  <file>} a line). Progress goes to
 * {@link NativeDownloadState}.
 */
public final class NativeDownloader {
    private static final Logger LOGGER = LoggerFactory.getLogger("DorlaLix Natives");
    static final String MANIFEST = "SHA256SUMS";
    // The version NativeDownloadScreen extracts; a launch finds an earlier extraction under it.
    private static final String MOD_VERSION = "0.17.4";
    private static final Object LOCK = new Object();

    private static volatile Path extractedDir;
    private static volatile boolean diskChecked;

    private NativeDownloader() {}

    /** One of windows-x64, macos-x64, macos-arm64, linux-x64, linux-arm64. */
    public static String currentPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String cpu = arch.equals("aarch64") || arch.startsWith("arm") ? "arm64" : "x64";
        if (os.startsWith("windows")) return "windows-x64";
        if (os.startsWith("mac") || os.startsWith("darwin")) return "macos-" + cpu;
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
            try {
                Path dir = targetDir(configDir(), MOD_VERSION);
                if (matches(dir, readManifest(NativeDownloader.class.getClassLoader(), currentPlatform()))) {
                    extractedDir = dir;
                }
            } catch (IOException e) {
                LOGGER.debug("No usable natives on disk: {}", e.getMessage());
            }
        }
        return extractedDir;
    }

    /** Runs the extraction on the calling thread; true when the natives are in place. */
    public static boolean extractFromJar(String version) {
        return extract(version, currentPlatform(), NativeDownloader.class.getClassLoader(), configDir());
    }

    static boolean extract(String version, String platform, ClassLoader jar, Path configDir) {
        int run = NativeDownloadState.currentRun();
        // A retry may start while an abandoned worker still runs; they take turns.
        synchronized (LOCK) {
            Path dir = targetDir(configDir, version);
            Path part = dir.resolveSibling(version + ".part");
            try {
                if (!NativeDownloadState.advance(run, Stage.DOWNLOADING, null)) return false;
                Map<String, String> sums = readManifest(jar, platform);
                if (matches(dir, sums)) {
                    LOGGER.info("Natives for {} already extracted in {}", platform, dir);
                    return finish(run, dir);
                }
                // Copy into a side directory while hashing, so a failure leaves no half set behind.
                Map<String, String> actual = new LinkedHashMap<>();
                Files.createDirectories(part);
                for (String name : sums.keySet()) {
                    try (InputStream in = open(jar, platform + "/" + name)) {
                        DigestInputStream digest = new DigestInputStream(in, sha256());
                        Files.copy(digest, part.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                        actual.put(name, HexFormat.of().formatHex(digest.getMessageDigest().digest()));
                    }
                }
                if (!NativeDownloadState.advance(run, Stage.VERIFYING, null)) return false;
                for (var e : sums.entrySet()) {
                    if (!e.getValue().equalsIgnoreCase(actual.get(e.getKey()))) {
                        throw new IOException("Checksum mismatch for " + e.getKey());
                    }
                }
                if (!NativeDownloadState.advance(run, Stage.EXTRACTING, null)) return false;
                Files.createDirectories(dir);
                for (String name : sums.keySet()) {
                    Files.move(part.resolve(name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
                LOGGER.info("Extracted {} native files for {} into {}", sums.size(), platform, dir);
                return finish(run, dir);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Native extraction failed: {}", e.getMessage());
                NativeDownloadState.advance(run, Stage.FAILED, e.getMessage());
                return false;
            } finally {
                deleteTree(part);
            }
        }
    }

    private static boolean finish(int run, Path dir) {
        extractedDir = dir;
        return NativeDownloadState.advance(run, Stage.DONE, null);
    }

    private static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    private static Path targetDir(Path configDir, String version) {
        return configDir.resolve("dorlalix").resolve("natives").resolve(version);
    }

    /** File name to expected hex digest, in manifest order. */
    private static Map<String, String> readManifest(ClassLoader jar, String platform) throws IOException {
        Map<String, String> sums = new LinkedHashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                open(jar, platform + "/" + MANIFEST), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank()) continue;
                String[] f = line.trim().split("\\s+\\*?", 2);
                // Names come from the JAR; still keep them inside the target directory.
                if (f.length != 2 || !f[1].matches("[A-Za-z0-9_][A-Za-z0-9._-]*")) {
                    throw new IOException("Bad manifest line: " + line);
                }
                sums.put(f[1], f[0]);
            }
        }
        if (sums.isEmpty()) throw new IOException("Empty native manifest for " + platform);
        return sums;
    }

    private static InputStream open(ClassLoader jar, String path) throws IOException {
        InputStream in = jar.getResourceAsStream("natives/" + path);
        if (in == null) throw new IOException("This build bundles no natives/" + path);
        return in;
    }

    private static boolean matches(Path dir, Map<String, String> sums) throws IOException {
        for (var e : sums.entrySet()) {
            Path file = dir.resolve(e.getKey());
            if (!Files.isRegularFile(file)) return false;
            MessageDigest md = sha256();
            try (InputStream in = new DigestInputStream(Files.newInputStream(file), md)) {
                in.transferTo(OutputStream.nullOutputStream());
            }
            if (!HexFormat.of().formatHex(md.digest()).equalsIgnoreCase(e.getValue())) return false;
        }
        return true;
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteTree(Path dir) {
        try (var files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            Files.deleteIfExists(dir);
        } catch (IOException ignored) {
            // Nothing was created, or a later run clears it.
        }
    }
}
