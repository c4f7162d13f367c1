package com.dorlalix.client.render;

import com.dorlalix.client.config.DorlaLixClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The streamer's own camera in a bottom corner of the HUD, by the config's side and size. */
public final class SelfViewOverlay {
    private static final int MARGIN = 8;
    private static final int BORDER = 0xFF202020;

    private SelfViewOverlay() {}

    public static void render(GuiGraphicsExtractor graphics) {
        Minecraft mc = Minecraft.getInstance();
        // The own texture is kept only while streaming.
        if (mc.player == null) return;
        StreamGlTexture texture = StreamTextureManager.get(mc.player.getUUID());
        if (texture == null) return;
        int w = switch (DorlaLixClientConfig.getSelfViewSize()) {
            case SMALL -> 64;
            case MEDIUM -> 96;
            case LARGE -> 144;
        };
        int h = Math.round(w * texture.aspect());
        int x = DorlaLixClientConfig.getWebcamSide() == DorlaLixClientConfig.WebcamSide.LEFT
                ? MARGIN : graphics.guiWidth() - w - MARGIN;
        int y = graphics.guiHeight() - h - MARGIN;
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, BORDER);
        graphics.blit(texture.id(), x, y, w, h);
    }
}
