package com.dorlalix.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base {@link Screen} for all DorlaLix client-side GUI screens.
 *
 * <p>Marks the screens as in-game UI and skips the vanilla blurred
 * background.</p>
 */
public abstract class DorlaLixScreen extends Screen {

    /**
     * Every DorlaLix screen goes through this class, so the overrides below apply to all of
     * them without subclasses repeating them.
     */
    protected DorlaLixScreen(Component title) {
        super(title);
    }

    /** DorlaLix screens always count as in-game UI. */
    @Override
    public boolean isInGameUi() {
        return true;
    }

    /**
     * Bypasses the vanilla blurred background.
     */
    @Override
    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
        // Intentionally empty.
    }
}
