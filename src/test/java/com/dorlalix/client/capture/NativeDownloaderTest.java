/*
 * Tests NativeDownloader.extract against a directory served through a URLClassLoader that holds
 * natives/linux-x64/libcam.so and a SHA256SUMS manifest. Each run resets NativeDownloadState and
 * records every Stage the listener reports, so a test can compare the exact stage sequence of a
 * fresh extraction, a repeat one and a repair. Because both the listener and the state are static,
 * clear puts back a no-op listener and resets the state after each test.
 */
package com.dorlalix.client.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.client.capture.NativeDownloadState.Stage;

import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Extraction of bundled natives from a JAR-like class path root into the config dir. */
class NativeDownloaderTest {
    @TempDir Path tmp;
    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void clear() {
        NativeDownloadState.listener = s -> {};
        NativeDownloadState.reset();
    }

    /**
     * The manifest line is the hex digest, two spaces, then the file name. The null parent loader
     * keeps resource lookups from reaching the test class path.
     */
    private URLClassLoader jar(byte[] lib, String manifestSum) throws Exception {
        Path dir = Files.createDirectories(tmp.resolve("jar/natives/linux-x64"));
        Files.write(dir.resolve("libcam.so"), lib);
        Files.writeString(dir.resolve("SHA256SUMS"), manifestSum + "  libcam.so\n");
        return new URLClassLoader(new java.net.URL[] {tmp.resolve("jar").toUri().toURL()}, null);
    }

    private boolean run(URLClassLoader jar) {
        NativeDownloadState.reset();
        stages.clear();
        NativeDownloadState.listener = stages::add;
        // Version 1.0 and the config root place the output under config/dorlalix/natives/1.0, the
        // path the tests read back.
        return NativeDownloader.extract("1.0", "linux-x64", jar, tmp.resolve("config"));
    }

    @Test
    void extractsOncePerVersionAndRepairsTamperedFiles() throws Exception {
        byte[] lib = "native bytes".getBytes();
        // Lower-case hex SHA-256 of lib, written into the manifest so the bundled file passes
        // verification.
        String sum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(lib));
        Path out = tmp.resolve("config/dorlalix/natives/1.0/libcam.so");
        try (URLClassLoader jar = jar(lib, sum)) {
            assertTrue(run(jar));
            assertEquals(List.of(Stage.DOWNLOADING, Stage.VERIFYING, Stage.EXTRACTING, Stage.DONE), stages);
            assertArrayEquals(lib, Files.readAllBytes(out));

            // Already there and intact: nothing is copied again.
            assertTrue(run(jar));
            // With the file already present and intact, the second run skips VERIFYING and
            // EXTRACTING and reports only DOWNLOADING then DONE.
            assertEquals(List.of(Stage.DOWNLOADING, Stage.DONE), stages);

            Files.writeString(out, "tampered");
            assertTrue(run(jar));
            // After the file is overwritten, the third reported stage is EXTRACTING again and the
            // original bytes come back.
            assertEquals(Stage.EXTRACTING, stages.get(2));
            assertArrayEquals(lib, Files.readAllBytes(out));
            assertEquals(out.getParent(), NativeDownloader.getExtractedDir());
        }
    }

    @Test
    void bundledFileNotMatchingManifestFails() throws Exception {
        // The manifest digest is not the SHA-256 of these bytes, so the run must fail, report the
        // mismatch by file name, and leave no extracted file behind.
        try (URLClassLoader jar = jar("changed bytes".getBytes(), "00".repeat(32))) {
            assertFalse(run(jar));
            assertEquals(Stage.FAILED, NativeDownloadState.getStage());
            assertTrue(NativeDownloadState.getErrorMessage().contains("Checksum mismatch for libcam.so"));
            assertFalse(Files.exists(tmp.resolve("config/dorlalix/natives/1.0/libcam.so")));
        }
    }
}
