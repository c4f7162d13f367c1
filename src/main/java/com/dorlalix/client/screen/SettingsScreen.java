/*
 * Builds a single column of preference controls, each writing its value to the client config as
 * soon as it changes. The controls are a proximity cycle, three enum cycles for the billboard and
 * self-view, an optional vanity URL button, and Done. init counts the rows first, so the whole
 * column is centred vertically. The vanity button is left out in local mirror mode, and its click
 * checks the supporter entitlement. Without it, the click records interest with the server and
 * shows an upgrade prompt. With it, the click opens the URL editor.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.DorlaLixEntitlementState;
import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.license.Feature;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.VanityInterestC2S;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game settings screen for client-side preferences.
 *
 * <h2>Controls</h2>
 * <ul>
 *   <li><b>Proximity range</b> — Cycle button: 16, 32, 64, 128, 256, Unlimited
 *       (stored as -1).</li>
 *   <li><b>Billboard Position</b> — Where the in-world Billboard appears.</li>
 *   <li><b>Self View Side</b> — Which side of the screen the local
 *       self-view appears on.</li>
 *   <li><b>Self View Size</b> — Size of the local self-view.</li>
 *   <li><b>Set vanity web URL</b> — Hidden in local mirror mode.</li>
 *   <li><b>Done</b> — Returns to the previous screen.</li>
 * </ul>
 */
public class SettingsScreen extends DorlaLixScreen {
    private final Screen parent;

    public SettingsScreen(Screen parent) {
        super(Component.translatable("dorlalix.menu.settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int bw = 250;
        int cx = this.width / 2 - bw / 2;
        boolean showVanity = !DorlaLixClientState.isLocalMirror();
        // The row count must match the buttons added below, or the column will be off-centre.
        int rows = showVanity ? 6 : 5;
        // The column takes rows*24-4 px, since the last row has no gap after it. For example, 6
        // rows take 140 px, so on a 240 px tall screen the first row is at y=50.
        int y = this.height / 2 - (rows * 24 - 4) / 2;

        // -1 is stored for Unlimited and gets its own label. Other values are passed into the
        // proximity text.
        this.addRenderableWidget(CycleButton.builder(
                        (Integer val) -> val == -1
                                ? Component.translatable("dorlalix.settings.proximity.unlimited")
                                : Component.translatable("dorlalix.settings.proximity", val),
                        DorlaLixClientConfig.getProximityRange())
                .withValues(16, 32, 64, 128, 256, -1)
                .create(cx, y, bw, 20,
                        Component.translatable("dorlalix.settings.proximity.label"),
                        (btn, val) -> DorlaLixClientConfig.setProximityRange(val)));

        y += 24;

        this.addRenderableWidget(CycleButton.builder(
                        (DorlaLixClientConfig.WebcamPosition pos) -> Component.literal(
                                "Billboard Position: " + pos.name().substring(0, 1) + pos.name().substring(1).toLowerCase()),
                        DorlaLixClientConfig.getWebcamPosition())
                .withValues(DorlaLixClientConfig.WebcamPosition.values())
                .create(cx, y, bw, 20,
                        Component.literal("Billboard Position"),
                        (btn, val) -> DorlaLixClientConfig.setWebcamPosition(val)));

        y += 24;

        this.addRenderableWidget(CycleButton.builder(
                        (DorlaLixClientConfig.WebcamSide side) -> Component.translatable(
                                "dorlalix.settings.webcam_side",
                                side.name().substring(0, 1) + side.name().substring(1).toLowerCase()),
                        DorlaLixClientConfig.getWebcamSide())
                .withValues(DorlaLixClientConfig.WebcamSide.values())
                .create(cx, y, bw, 20,
                        Component.literal("Self View Side"),
                        (btn, val) -> DorlaLixClientConfig.setWebcamSide(val)));

        y += 24;

        this.addRenderableWidget(CycleButton.builder(
                        (DorlaLixClientConfig.SelfViewSize size) -> Component.translatable(
                                "dorlalix.settings.self_view",
                                size.name().substring(0, 1) + size.name().substring(1).toLowerCase()),
                        DorlaLixClientConfig.getSelfViewSize())
                .withValues(DorlaLixClientConfig.SelfViewSize.values())
                .create(cx, y, bw, 20,
                        Component.literal("Self View Size"),
                        (btn, val) -> DorlaLixClientConfig.setSelfViewSize(val)));

        y += 24;

        if (showVanity) {
            // This check only decides whether the tooltip appears. The button stays clickable
            // either way.
            boolean hasVanity = DorlaLixEntitlementState.hasEntitlement(Feature.VANITY_URL.name());
            Button vanityBtn = Button.builder(
                    Component.literal("Set vanity web URL"),
                    btn -> onVanityClicked()
            ).bounds(cx, y, bw, 20).build();
            if (!hasVanity) {
                vanityBtn.setTooltip(Tooltip.create(Component.literal("Available to DorlaLix supporters — subscribe on Patreon")));
            }
            this.addRenderableWidget(vanityBtn);
            y += 24;
        }

        this.addRenderableWidget(Button.builder(
                Component.literal("Done"),
                btn -> this.minecraft.gui.setScreen(this.parent)
        ).bounds(cx, y, bw, 20).build());
    }

    private void onVanityClicked() {
        // Entitlement is checked again at click time, so a change after init still takes effect.
        if (!DorlaLixEntitlementState.hasEntitlement(Feature.VANITY_URL.name())) {
            DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new VanityInterestC2S());
            // The prompt gets this screen as its parent, so leaving the prompt comes back to
            // settings and not to the earlier screen.
            minecraft.gui.setScreen(new UpgradePromptScreen(
                    this,
                    "Vanity web URL",
                    "Claim links.example/<name> — a stable link to your stream."
            ));
            return;
        }
        minecraft.gui.setScreen(new VanityUrlScreen(this));
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
