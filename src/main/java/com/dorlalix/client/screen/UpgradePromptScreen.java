/*
 * Shows a locked feature's name as the title, a one-line pitch, and a note that it is for
 * supporters. It offers a way to the support screen or back to the caller.
 */
package com.dorlalix.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A supporter feature the server's licence lacks, and the way to support. */
public class UpgradePromptScreen extends DorlaLixScreen {

    private final Screen parent;
    /**
     * Drawn as the line under the title.
     */
    private final String pitch;

    public UpgradePromptScreen(Screen parent, String featureName, String pitch) {
        super(Component.literal(featureName));
        this.parent = parent;
        this.pitch = pitch;
    }

    @Override
    protected void init() {
        int bw = 200;
        int x = this.width / 2 - bw / 2;
        int y = this.height / 2 + 10;
        this.addRenderableWidget(Button.builder(Component.literal("How to support DorlaLix"),
                btn -> this.minecraft.gui.setScreen(new SupportScreen(this.parent))).bounds(x, y, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Back"),
                btn -> this.minecraft.gui.setScreen(this.parent)).bounds(x, y + 24, bw, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        int y = this.height / 2 - 50;
        graphics.centeredText(this.font, this.title, cx, y, 0xFFFFD700);
        graphics.centeredText(this.font, Component.literal(this.pitch), cx, y + 18, 0xFFDDDDDD);
        graphics.centeredText(this.font, Component.literal("Available to DorlaLix supporters."), cx, y + 32, 0xFFAAAAAA);
    }

    @Override
    public void onClose() {
        // Escape behaves like Back.
        this.minecraft.gui.setScreen(this.parent);
    }
}
