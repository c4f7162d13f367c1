/*
 * Shows a fixed explanation that the installed JAR's platform variant differs from the running
 * one, with one Back button that returns to the parent screen. The constructor stores both
 * platform strings, and they are only read while drawing, so the text shows exactly what the
 * caller passed. init places only the button; all text is redrawn each frame in
 * extractRenderState, positioned by offsets from the vertical center.
 */
package com.dorlalix.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shown when the installed DorlaLix JAR was built for a different
 * platform variant than the one running. Explains the mismatch in plain
 * language and points the player at the right download.
 */
public class WrongPlatformScreen extends DorlaLixScreen {

    private final Screen parent;
    private final String jarPlatform;
    private final String runtimePlatform;

    public WrongPlatformScreen(Screen parent, String jarPlatform, String runtimePlatform) {
        super(Component.literal("DorlaLix — wrong platform variant"));
        this.parent = parent;
        this.jarPlatform = jarPlatform;
        this.runtimePlatform = runtimePlatform;
    }

    @Override
    protected void init() {
        int buttonWidth = 200;
        int centerX = this.width / 2;
        // The button sits 80 below center and the text starts 80 above it, so the last line (top +
        // 96 = center + 16) stays well above the button.
        int y = this.height / 2 + 80;
        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn ->
                        this.minecraft.gui.setScreen(this.parent))
                .bounds(centerX - buttonWidth / 2, y, buttonWidth, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int centerX = this.width / 2;
        // Lines in a pair are 12 apart, and groups are separated by 24.
        int top = this.height / 2 - 80;

        graphics.centeredText(this.font,
                Component.literal("Wrong DorlaLix variant installed").withStyle(s -> s.withBold(true)),
                centerX, top, 0xFFFF8855);

        graphics.centeredText(this.font,
                Component.literal("This JAR is built for: " + jarPlatform),
                centerX, top + 24, 0xFFDDDDDD);
        graphics.centeredText(this.font,
                Component.literal("Your platform is: " + runtimePlatform),
                centerX, top + 36, 0xFFDDDDDD);

        graphics.centeredText(this.font,
                Component.literal("Download the " + runtimePlatform + " variant of DorlaLix"),
                centerX, top + 60, 0xFFAAAAAA);
        graphics.centeredText(this.font,
                Component.literal("and replace the file in your mods/ folder."),
                centerX, top + 72, 0xFFAAAAAA);

        graphics.centeredText(this.font,
                Component.literal("Receive-only mode (watching others' streams) still works."),
                centerX, top + 96, 0xFF888888);
    }

    @Override
    public void onClose() {
        // Escape leads back to the parent, the same as the Back button.
        this.minecraft.gui.setScreen(this.parent);
    }
}
