/*
 * Plays the theme audio while shown and offers two external links and a Back button. Each link
 * click opens the system browser and reports which link was used, plus whether any streamer is
 * currently visible. When the screen is removed, the audio stops and the time it was open is
 * reported in whole seconds. That duration comes from a tick counter rather than the clock.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.SupportAudio;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.SupportClickC2S;
import com.dorlalix.network.payloads.SupportCloseC2S;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** Ways to support DorlaLix, with its theme playing while open. */
public class SupportScreen extends DorlaLixScreen {
    /**
     * Opened by openLink() together with the click report.
     */
    private static final String PATREON_URL = "https://links.example/dorlalix/patreon";
    private static final String WEBSITE_URL = "https://links.example/dorlalix";

    private final Screen parent;
    // Ticks, not wall time, so a run repeats.
    private int ticksOpen;

    public SupportScreen(Screen parent) {
        super(Component.translatable("dorlalix.support.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Paired with SupportAudio.stop() in removed().
        SupportAudio.play();
        int bw = 200;
        int x = this.width / 2 - bw / 2;
        int y = this.height / 2 + 10;
        this.addRenderableWidget(Button.builder(Component.literal("Become a supporter on Patreon"),
                btn -> openLink("patreon", PATREON_URL)).bounds(x, y, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Visit the DorlaLix website"),
                btn -> openLink("website", WEBSITE_URL)).bounds(x, y + 24, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Back"),
                btn -> this.minecraft.gui.setScreen(this.parent)).bounds(x, y + 52, bw, 20).build());
    }

    private void openLink(String kind, String url) {
        Util.getPlatform().openUri(url);
        // The kind is sent as a one-element list; the flag is true when at least one streamer is
        // visible.
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new SupportClickC2S(List.of(kind),
                DorlaLixClientState.getVisibleStreamerCount() > 0));
    }

    @Override
    public void tick() {
        this.ticksOpen++;
    }

    @Override
    public void removed() {
        // removed() runs whenever this screen is replaced, so Back, Escape and leaving the server
        // all stop the audio here.
        SupportAudio.stop();
        try {
            // Integer division at 20 ticks per second truncates; for example, 250 ticks reports 12
            // seconds.
            DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new SupportCloseC2S(this.ticksOpen / 20));
        } catch (IllegalStateException e) {
            // Leaving the server closes the screen after the connection is gone.
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        // The text block starts 60 px above centre; the buttons start 10 px below it.
        int y = this.height / 2 - 60;
        graphics.centeredText(this.font, this.title, cx, y, 0xFFFFD700);
        graphics.centeredText(this.font, Component.literal("Thanks for using DorlaLix!"), cx, y + 20, 0xFFDDDDDD);
        graphics.centeredText(this.font, Component.literal("Supporters keep it going and unlock extras,"), cx, y + 34, 0xFFDDDDDD);
        graphics.centeredText(this.font, Component.literal("such as a vanity web link and YouTube restreaming."), cx, y + 46, 0xFFDDDDDD);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
