/*
 * Explains what voice and video send, then asks for an age band; picking a band counts as
 * accepting the terms. The choice is stored in the client config together with the consent flag,
 * and an acceptance record is sent to the server. The screen then returns to its parent and either
 * reports the block (under 13) or runs the caller's callback. "Not now" and Escape store nothing
 * and skip the callback.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.client.consent.ConsentGate;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.TermsAcceptanceC2S;

import java.time.Instant;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Before the first voice or video: what is shared, and the age band, whose pick is the acceptance. */
public class HowItWorksScreen extends DorlaLixScreen {
    /**
     * Sent with each acceptance to say which wording was accepted.
     */
    private static final String TERMS_VERSION = "1";
    /**
     * The empty entry leaves a blank row before the question; rows are 14 px apart.
     */
    private static final String[] LINES = {
            "Voice chat sends your microphone to players near you,",
            "or to those watching your stream, while it is on.",
            "Streaming sends your webcam to nearby players, who see it",
            "above your head and on display blocks.",
            "Sessions are logged (who and when); audio and video are not recorded.",
            "",
            "How old are you?"
    };

    private final Screen parent;
    /**
     * Run only after an acceptance that is not under 13.
     */
    private final Runnable onConfirm;

    public HowItWorksScreen(Screen parent, Runnable onConfirm) {
        super(Component.literal("How DorlaLix works"));
        this.parent = parent;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void init() {
        int bw = 96;
        // Three 96-px buttons with 4-px gaps total 296 px, centred; with width 400, x = 200 - 148
        // = 52.
        int x = this.width / 2 - (bw * 3 + 8) / 2;
        int y = this.height / 2 + 40;
        this.addRenderableWidget(Button.builder(Component.literal("Under 13"),
                btn -> accept(ConsentGate.UNDER_13)).bounds(x, y, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("13-17"),
                btn -> accept("13_17")).bounds(x + bw + 4, y, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("18+"),
                btn -> accept("18_PLUS")).bounds(x + 2 * (bw + 4), y, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Not now"),
                btn -> this.minecraft.gui.setScreen(this.parent)).bounds(this.width / 2 - 50, y + 26, 100, 20).build());
    }

    private void accept(String ageBand) {
        DorlaLixClientConfig.setAgeBand(ageBand);
        DorlaLixClientConfig.setConsentAccepted(true);
        // Reads the local player's UUID and name, so it needs a loaded player. The timestamp is
        // Instant.toString(), an ISO-8601 UTC string.
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new TermsAcceptanceC2S(
                this.minecraft.player.getUUID(), this.minecraft.player.getName().getString(),
                TERMS_VERSION, ageBand, Instant.now().toString()));
        // The parent is restored before the callback, so a screen the callback opens replaces it
        // rather than being replaced by it.
        this.minecraft.gui.setScreen(this.parent);
        // Kept even under 13, so the question is not asked again.
        if (ConsentGate.isUnder13()) {
            ConsentGate.notifyBlocked();
        } else {
            this.onConfirm.run();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int y = this.height / 2 - 80;
        graphics.centeredText(this.font, this.title, this.width / 2, y, 0xFFFFD700);
        for (String line : LINES) {
            y += 14;
            // Empty entries are not drawn but still advance y.
            if (!line.isEmpty()) graphics.centeredText(this.font, Component.literal(line), this.width / 2, y, 0xFFDDDDDD);
        }
    }

    @Override
    public void onClose() {
        // Escape behaves like "Not now".
        this.minecraft.gui.setScreen(this.parent);
    }
}
