/*
 * Collects an RTMP ingest URL and a stream key, then asks the server to start restreaming. init
 * builds the two text boxes and two buttons around a vertical anchor, fieldsTop.
 * extractRenderState draws the title and labels relative to the same anchor. goLive reads the
 * trimmed box values and sends the start request. It also marks the shared restream status as
 * starting and returns to the parent screen.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.DorlaLixEntitlementState;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.RestreamC2S;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game configuration screen for YouTube RTMP restreaming.
 * The user enters their YouTube RTMP ingest URL and stream key,
 * then presses "Go live" to send a {@link RestreamC2S} packet.
 */
public class RestreamConfigScreen extends DorlaLixScreen {
    private static final int FIELD_WIDTH = 280;
    private static final int TITLE_COLOR = 0xFFFFD700;
    private static final int LABEL_COLOR = 0xFFBBBBBB;

    private final Screen parent;
    private EditBox ingestUrlBox;
    private EditBox streamKeyBox;

    private int fieldsTop;

    public RestreamConfigScreen(Screen parent) {
        super(Component.literal("Stream to YouTube"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = (this.width - FIELD_WIDTH) / 2;
        // Every widget and label is placed relative to this value, so moving it moves the whole
        // form together.
        this.fieldsTop = this.height / 2 - 30;

        this.ingestUrlBox = new EditBox(this.font, x, this.fieldsTop, FIELD_WIDTH, 20,
                Component.literal("YouTube ingest URL"));
        this.ingestUrlBox.setMaxLength(512);
        this.ingestUrlBox.setHint(Component.literal("rtmp://a.rtmp.youtube.com/live2"));
        // The URL box starts filled with the default ingest address. The key box starts empty and
        // shows only a placeholder hint.
        this.ingestUrlBox.setValue("rtmp://a.rtmp.youtube.com/live2");
        this.addRenderableWidget(this.ingestUrlBox);

        this.streamKeyBox = new EditBox(this.font, x, this.fieldsTop + 44, FIELD_WIDTH, 20,
                Component.literal("YouTube stream key"));
        this.streamKeyBox.setMaxLength(256);
        this.streamKeyBox.setHint(Component.literal("xxxx-xxxx-xxxx-xxxx-xxxx"));
        this.addRenderableWidget(this.streamKeyBox);

        // Each button is 138 px wide. Cancel starts at x+142, which leaves a 4 px gap and lines
        // the pair up with the 280 px fields.
        int halfWidth = (FIELD_WIDTH - 4) / 2;
        this.addRenderableWidget(Button.builder(Component.literal("Go live"), btn -> this.goLive())
                .bounds(x, this.fieldsTop + 88, halfWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"),
                        btn -> Minecraft.getInstance().gui.setScreen(this.parent))
                .bounds(x + FIELD_WIDTH - halfWidth, this.fieldsTop + 88, halfWidth, 20)
                .build());
    }

    private void goLive() {
        String url = this.ingestUrlBox.getValue().trim();
        String key = this.streamKeyBox.getValue().trim();
        // If either field is blank after trimming, nothing happens and the screen stays open.
        if (url.isEmpty() || key.isEmpty()) return;

        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(new RestreamC2S(true, url, key));
        // The status is set to STARTING right after sending, without waiting for a server reply,
        // and the screen closes at once.
        DorlaLixEntitlementState.setRestreamStatus("STARTING");
        Minecraft.getInstance().gui.setScreen(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        int x = (this.width - FIELD_WIDTH) / 2;
        graphics.centeredText(this.font, Component.literal("Stream to YouTube").withStyle(s -> s.withBold(true)),
                this.width / 2, this.fieldsTop - 30, TITLE_COLOR);
        graphics.text(this.font, Component.literal("YouTube ingest URL"), x, this.fieldsTop - 12, LABEL_COLOR, false);
        // Each label sits 12 px above its box: the URL box is at fieldsTop and the key box at
        // fieldsTop+44.
        graphics.text(this.font, Component.literal("Stream key (kept private)"), x, this.fieldsTop + 32, LABEL_COLOR, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
