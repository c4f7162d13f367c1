/*
 * Writes a client config whose last update check was one hour ago, with 0.19.0 as the cached
 * latest version, then starts the host on it. The test expects the update toast to name the cached
 * version while the API records no calls to /check.
 */
package com.dorlalix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** A start within 24 h of the last update check takes the cached answer and asks the API nothing. */
class UpdateCacheTest {

    @Test
    void freshCacheIsUsedWithoutAskingTheApi() throws Exception {
        Path dir = Files.createTempDirectory("update-cache");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/dorlalix-client.json"), "{\"lastUpdateCheckAt\": "
                + (System.currentTimeMillis() - 3_600_000L) + ", \"cachedLatestVersion\": \"0.19.0\"}");
        Main host = Main.start("Alex", dir);
        host.tick(2);
        assertEquals(List.of("DorlaLix update available — Version 0.19.0 is out (you have 0.17.4)"),
                host.client().getToastManager().shown());
        assertEquals(0, host.api.calls("/check"));
    }
}
