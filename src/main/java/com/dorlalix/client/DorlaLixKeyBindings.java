package com.dorlalix.client;

import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.client.screen.DorlaLixMenuScreen;
import com.dorlalix.client.voice.VoiceClientManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Keybinding definitions for the DorlaLix client.
 *
 * <ul>
 *   <li><b>Apostrophe key</b> — Open the control panel screen.</li>
 *   <li><b>M key</b> — Toggle voice mute. Hold for push-to-talk when the
 *       push-to-talk config is enabled.</li>
 * </ul>
 */
public final class DorlaLixKeyBindings {

    /** Category shown in Minecraft's key binding list. */
    public static final KeyMapping.Category DORLALIX_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("dorlalix", "main"));

    /** Open the DorlaLix control panel. */
    public static final KeyMapping OPEN_MENU_KEY = new KeyMapping(
            "key.dorlalix.open_menu",                   // translation key
            39,                                            // default: apostrophe
            DORLALIX_CATEGORY
    );

    /**
     * Toggle mic mute (or act as push-to-talk when enabled in config).
     * Default: M key. Rebindable in controls.
     */
    public static final KeyMapping TOGGLE_MIC_KEY = new KeyMapping(
            "key.dorlalix.toggle_mic",                  // translation key
            77,                                            // default: M
            DORLALIX_CATEGORY
    );

    private DorlaLixKeyBindings() {
        // Utility class
    }

    /**
     * Called from the client tick handler. Processes all pending key presses
     * for this tick.
     *
     * @param client the Minecraft client instance
     */
    public static void handleTick(Minecraft client) {
        // ── Menu key: open menu ──────────────────────────────────────
        while (OPEN_MENU_KEY.consumeClick()) {
            // When the current screen cannot be interrupted, the click is still consumed and
            // dropped. The menu does not open later.
            if (client.canInterruptScreen()) {
                client.gui.setScreen(new DorlaLixMenuScreen(null));
            }
        }

        // ── M key: mute toggle or push-to-talk ───────────────────────
        boolean pushToTalk = DorlaLixClientConfig.isVoicePushToTalk();

        // The mode is read every tick, so a config change takes effect on the next tick.
        if (pushToTalk) {
            // Push-to-talk mode: active while the key is held.
            boolean held = TOGGLE_MIC_KEY.isDown();
            // Polled every tick from the key's held state, so releasing the key deactivates
            // push-to-talk on the next tick.
            VoiceClientManager.setPushToTalkActive(held);

            // Drain any accumulated click counts (we don't use toggle behavior here)
            while (TOGGLE_MIC_KEY.consumeClick()) {
                // discard
            }
        } else {
            // Toggle mode: each click toggles mute state
            while (TOGGLE_MIC_KEY.consumeClick()) {
                // Each queued click toggles once, so two clicks within one tick cancel out.
                VoiceClientManager.toggleMute();
            }
        }
    }
}
