/*
 * Starts the host as Steve in a temp game directory and checks that the mod registered its display
 * block and one payload type in each direction. It then points LicenseValidator at the host's API
 * endpoint. checkForUpdates from 0.17.4 must report 0.18.0, and activate must fail with a future
 * whose cause message is "refused". Finally, the quit command must return false.
 */
package com.dorlalix.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlalix.network.payloads.HandshakeC2S;
import com.dorlalix.network.payloads.VisibilityS2C;

import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host starts the mod's main entrypoint, and the licence API stand-in answers as the mod expects. */
class HostStartTest {
    @TempDir
    static Path gameDir;

    @Test
    void hostStartsTheModAndTheApiStandIn() throws Exception {
        Main host = Main.start("Steve", gameDir);
        assertNotNull(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("dorlalix", "display_block")));
        assertTrue(PayloadTypeRegistry.serverboundPlay().isRegistered(HandshakeC2S.TYPE));
        assertTrue(PayloadTypeRegistry.clientboundPlay().isRegistered(VisibilityS2C.TYPE));

        LicenseValidator validator = new LicenseValidator(host.api.url());
        assertEquals("0.18.0", validator.checkForUpdates("0.17.4", "26.1").get().latestVersion());
        // get wraps the failure in ExecutionException, so the message is read from its cause.
        ExecutionException refused = assertThrows(ExecutionException.class,
                () -> validator.activate("code", "server", null, null).get());
        assertEquals("refused", refused.getCause().getMessage());
        assertFalse(host.command("quit"));
    }
}
