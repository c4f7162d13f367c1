/*
 * Drives the client through its menu, handshake, microphone and update paths by commands and
 * ticks, and checks the screens, saved config, chat and toasts that follow. Each test begins with
 * no screen open. Helpers open the menu, read the client config file from disk, and search the
 * widgets of the current screen for a text.
 */
package com.dorlalix.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlalix.client.screen.*;
import com.dorlalix.client.voice.VoiceClientManager;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.*;

/** The client as a player meets it, on the stand-in host with the licence API stand-in (latest 0.18.0). */
class ClientCoreTest extends MediaHostTest {
    @BeforeEach
    void noScreen() {
        host.client().gui.setScreen(null);
    }

    Screen openMenu() {
        host.command("key open_menu");
        host.tick(1);
        assertInstanceOf(DorlaLixMenuScreen.class, host.screen());
        return host.screen();
    }

    String configFile() throws Exception {
        return Files.readString(dir.resolve("config/dorlalix-client.json"));
    }

    boolean shows(String text) {
        // Only visible widgets count, so a button that exists but is hidden does not match.
        return host.screen().children().stream().anyMatch(w -> w.visible && w.describe().contains(text));
    }

    @Test
    void menuKeyOpensThePanelWhoseButtonsOpenWhatTheyName() throws Exception {
        Screen menu = openMenu();
        var named = List.of(
                List.of("Voice chat settings", VoiceChatSettingsScreen.class),
                List.of("Player volumes", VoicePlayerVolumeScreen.class),
                List.of("Stream to YouTube", UpgradePromptScreen.class),
                List.of("Support DorlaLix", SupportScreen.class),
                List.of("Settings", SettingsScreen.class));
        for (var entry : named) {
            host.command("click " + entry.get(0));
            // Escape must come back to the very same menu instance, so assertSame checks identity
            // rather than just the screen type.
            assertInstanceOf((Class<?>) entry.get(1), host.screen(), (String) entry.get(0));
            if (host.screen() instanceof SettingsScreen) {
                // A setting changed here is in the file at once.
                assertFalse(configFile().contains("\"LEFT\""));
                // The config is read right after the click with no tick, which shows that the
                // setting is saved at once.
                host.command("click Self View Side");
                assertTrue(configFile().contains("\"webcamSide\": \"LEFT\""), configFile());
            }
            host.command("esc");
            assertSame(menu, host.screen(), "back to the panel from " + entry.get(0));
        }
        // The Wrong platform button appears only after markPlatformMismatch and one tick.
        assertFalse(shows("Wrong platform"));
        DorlaLixClientState.markPlatformMismatch("macos-arm64", "linux-x64");
        host.tick(1);
        host.command("click Wrong platform");
        assertInstanceOf(WrongPlatformScreen.class, host.screen());

        // The share link request is answered by the server and shown on the panel.
        openMenu();
        host.command("click Get share link");
        // Two ticks give the request time to reach the server and the answer time to come back.
        host.tick(2);
        assertTrue(host.screenFrame().texts().stream().anyMatch(t -> t.startsWith("Share link: ")),
                host.screenFrame().texts().toString());
    }

    @Test
    void unansweredHandshakeMeansLocalMirrorWithoutServerFeatures() {
        assertTrue(DorlaLixClientState.isHandshakeComplete(), "the host's server answered the join handshake");
        DorlaLixClientState.sendHandshake(1000);
        // The handshake was sent at 1000; 1099 is still within the limit and 1100 is the first
        // time that reports a timeout.
        assertFalse(DorlaLixClientState.checkHandshakeTimeout(1099));
        assertFalse(DorlaLixClientState.isLocalMirror());
        assertTrue(DorlaLixClientState.checkHandshakeTimeout(1100));
        // A second check after the timeout returns false, so the timeout is reported only once.
        assertFalse(DorlaLixClientState.checkHandshakeTimeout(1101), "reported once");
        assertTrue(DorlaLixClientState.isLocalMirror());

        host.client().gui.setScreen(new DorlaLixMenuScreen(null));
        assertTrue(host.screenFrame().texts().stream().anyMatch(t -> t.startsWith("Local mirror")));
        // In local mirror mode the panel hides the share link and YouTube entries, and the
        // settings screen hides the vanity entry.
        assertFalse(shows("share link") || shows("YouTube"));
        host.command("click Settings");
        assertInstanceOf(SettingsScreen.class, host.screen());
        assertFalse(shows("vanity"));

        host.tick(2); // the queued handshake reaches the server, whose late answer ends the mirror
        assertFalse(DorlaLixClientState.isLocalMirror());
        host.command("esc");
        host.command("click Settings");
        assertTrue(shows("Set vanity web URL"));
    }

    @Test
    void micKeyAsksForConsentFirstThenToggles() throws Exception {
        assertEquals(VoiceClientManager.MicState.OFF, VoiceClientManager.getMicState());
        host.command("key toggle_mic");
        host.tick(1);
        assertInstanceOf(HowItWorksScreen.class, host.screen());
        assertEquals(VoiceClientManager.MicState.OFF, VoiceClientManager.getMicState());
        // Accepting consent saves it to the config and turns the microphone on in one step; a
        // second press of the key mutes it without opening a screen.
        host.command("click 18+");
        assertNull(host.screen());
        assertTrue(configFile().contains("\"consentAccepted\": true"));
        assertEquals(VoiceClientManager.MicState.LIVE, VoiceClientManager.getMicState());
        host.command("key toggle_mic");
        host.tick(1);
        assertNull(host.screen());
        assertEquals(VoiceClientManager.MicState.MUTED, VoiceClientManager.getMicState());
    }

    @Test
    void updateToastOncePerSessionChatLineOncePerJoin() throws Exception {
        List<String> toasts = host.client().getToastManager().shown();
        List<String> chat = host.client().gui.getChat().lines();
        tickUntil(() -> !toasts.isEmpty(), "the update check answers");
        host.tick(20);
        // Twenty more ticks after the first toast prove that no second toast follows.
        assertEquals(1, toasts.size(), toasts.toString());
        assertTrue(toasts.get(0).contains("0.18.0"));
        assertEquals(1, chat.stream().filter(l -> l.contains("Update available: 0.18.0")).count(), chat.toString());

        host.disconnect();
        host.join();
        host.tick(20);
        assertEquals(2, chat.stream().filter(l -> l.contains("Update available: 0.18.0")).count(), chat.toString());
        // After leaving and joining again the chat line appears a second time, but the toast count
        // stays at one.
        assertEquals(1, toasts.size());
    }
}
