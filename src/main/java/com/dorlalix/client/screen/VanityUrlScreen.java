/*
 * Lets the player type a link name and send a claim to the server. Blank names are not sent, and
 * the box keeps its text so the name can be edited and retried. Whatever claim result is stored in
 * client state is drawn under the buttons on each frame; the screen needs no callback to show it.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.VanityClaimC2S;
import com.dorlalix.network.payloads.VanityClaimResultS2C;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Claims a stable web link name for the player's stream. */
public class VanityUrlScreen extends DorlaLixScreen {
    /**
     * Claim and Back split this width: (240 - 4) / 2 = 118 each, with Back at x + 122, leaving a
     * 4-px gap.
     */
    private static final int FIELD_WIDTH = 240;

    private final Screen parent;
    private EditBox slugBox;

    public VanityUrlScreen(Screen parent) {
        super(Component.literal("Vanity web URL"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = this.width / 2 - FIELD_WIDTH / 2;
        int y = this.height / 2 - 20;
        this.slugBox = new EditBox(this.font, x, y, FIELD_WIDTH, 20, Component.literal("Link name"));
        // The hint text appears only while the field is empty.
        this.slugBox.setHint(Component.literal("your-name"));
        this.addRenderableWidget(this.slugBox);
        int half = (FIELD_WIDTH - 4) / 2;
        this.addRenderableWidget(Button.builder(Component.literal("Claim"), btn -> claim())
                .bounds(x, y + 28, half, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Back"),
                btn -> this.minecraft.gui.setScreen(this.parent)).bounds(x + FIELD_WIDTH - half, y + 28, half, 20).build());
    }

    private void claim() {
        String slug = this.slugBox.getValue().trim();
        // Trimmed before sending; an empty result sends nothing.
        if (slug.isEmpty()) return;
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new VanityClaimC2S(slug));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        int y = this.height / 2 - 20;
        graphics.centeredText(this.font, this.title, cx, y - 40, 0xFFFFD700);
        // A left-aligned label 12 px above the field's left edge.
        graphics.text(this.font, Component.literal("Link name"), cx - FIELD_WIDTH / 2, y - 12, 0xFFBBBBBB, false);
        VanityClaimResultS2C result = DorlaLixClientState.getAnswer(VanityClaimResultS2C.class);
        if (result != null) {
            // The status is always shown; a URL follows ": " and a message follows a dash, each
            // only when present.
            String line = result.status() + (result.url() != null ? ": " + result.url() : "")
                    + (result.message() != null ? " — " + result.message() : "");
            graphics.centeredText(this.font, Component.literal(line), cx, y + 56, 0xFFDDDDDD);
        }
    }

    @Override
    public void onClose() {
        // Escape behaves like Back.
        this.minecraft.gui.setScreen(this.parent);
    }
}
