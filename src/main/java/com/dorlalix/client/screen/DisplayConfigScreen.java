/*
 * Edits one display block's settings with cycle buttons, sending each change to the server at
 * once. Width, height, brightness, opacity and rotation live in this screen's fields and go out
 * together in one DisplaySettingsC2S, along with the block's other current values. Appearance,
 * bezel, glow and streamer each send their own payload straight from the button's callback.
 * Brightness and opacity are converted between the block's 0..1 floats and the 25..100 percent
 * steps shown on the buttons.
 */
package com.dorlalix.client.screen;

import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.DisplayAppearanceC2S;
import com.dorlalix.network.payloads.DisplayBezelC2S;
import com.dorlalix.network.payloads.DisplayGlowC2S;
import com.dorlalix.network.payloads.DisplaySettingsC2S;
import com.dorlalix.network.payloads.DisplayStreamingC2S;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Settings of one display block; each change goes to the server at once. */
public class DisplayConfigScreen extends DorlaLixScreen {
    private static final Integer[] SIZES = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final Integer[] PERCENTS = {25, 50, 75, 100};
    private static final Integer[] ROTATIONS = {0, 90, 180, 270};
    // As the server stores them; "" is the default look.
    private static final String[] APPEARANCES = {"", "white", "black"};
    // "No streamer", since cycle buttons hold no null.
    private static final UUID NONE = new UUID(0, 0);
    /**
     * Button width; two columns of this width sit 4 pixels apart around the screen's centre.
     */
    private static final int BW = 150;

    private final DisplayBlockEntity display;
    private int displayWidth;
    private int displayHeight;
    private int brightness;
    private int opacity;
    private int rotation;

    public DisplayConfigScreen(DisplayBlockEntity display) {
        super(Component.literal("Display Settings"));
        this.display = display;
        // Read once, so a click before the server's echo does not undo the one before.
        this.displayWidth = display.getDisplayWidth();
        this.displayHeight = display.getDisplayHeight();
        // A stored 0.5 reads as 50; a value off the 25-step grid, such as 0.6, becomes 60.
        this.brightness = Math.round(display.getBrightness() * 100);
        this.opacity = Math.round(display.getOpacity() * 100);
        this.rotation = display.getRotation();
    }

    @Override
    protected void init() {
        // The left column ends 2 pixels before the centre and the right starts 2 pixels after it,
        // which is why the streamer button spans BW * 2 + 4, or 304 pixels.
        int left = this.width / 2 - BW - 2;
        int right = this.width / 2 + 2;
        int y = 40;

        addNumber(left, y, "Width", SIZES, displayWidth, "", v -> displayWidth = v);
        addNumber(right, y, "Height", SIZES, displayHeight, "", v -> displayHeight = v);
        y += 24;
        addNumber(left, y, "Brightness", PERCENTS, brightness, "%", v -> brightness = v);
        addNumber(right, y, "Opacity", PERCENTS, opacity, "%", v -> opacity = v);
        y += 24;
        addNumber(left, y, "Rotation", ROTATIONS, rotation, "\u00B0", v -> rotation = v);
        // The label capitalizes the stored value: "white" shows as White, and "" shows as Default.
        this.addRenderableWidget(CycleButton.builder((String a) -> Component.literal(
                        a.isEmpty() ? "Default" : a.substring(0, 1).toUpperCase() + a.substring(1)),
                        display.getAppearance())
                .withValues(APPEARANCES)
                .create(right, y, BW, 20, Component.literal("Appearance"), (btn, val) -> send(
                        new DisplayAppearanceC2S(display.getBlockPos(), val))));
        y += 24;
        this.addRenderableWidget(CycleButton.onOffBuilder(display.isShowBezel())
                .create(left, y, BW, 20, Component.literal("Bezel"), (btn, val) -> send(
                        new DisplayBezelC2S(display.getBlockPos(), val))));
        this.addRenderableWidget(CycleButton.onOffBuilder(display.isGlowEnabled())
                .create(right, y, BW, 20, Component.literal("Glow"), (btn, val) -> send(
                        new DisplayGlowC2S(display.getBlockPos(), val, display.getGlowIntensity()))));
        y += 24;
        addStreamerButton(left, y, BW * 2 + 4);
        y += 28;
        this.addRenderableWidget(Button.builder(Component.literal("Done"), btn -> this.onClose())
                .bounds(this.width / 2 - BW / 2, y, BW, 20).build());
    }

    private void addNumber(int x, int y, String label, Integer[] values, int current, String unit,
                           IntConsumer store) {
        this.addRenderableWidget(CycleButton.builder((Integer v) -> Component.literal(v + unit), current)
                .withValues(values)
                .create(x, y, BW, 20, Component.literal(label), (btn, val) -> {
                    // The value is stored before sending so the payload carries the new setting
                    // together with the other held fields.
                    store.accept(val);
                    sendSettings();
                }));
    }

    private void addStreamerButton(int x, int y, int w) {
        Map<UUID, String> visible = DorlaLixClientState.getVisibleStreamers();
        // A null streamer is mapped to the NONE sentinel, because the cycle button cannot hold
        // null.
        UUID current = display.getStreamerUuid() != null ? display.getStreamerUuid() : NONE;
        List<UUID> choices = new ArrayList<>();
        choices.add(NONE);
        // NONE comes first and visible streamers follow, sorted by their shown names; a current
        // streamer missing from the visible map is labelled Offline player.
        visible.keySet().stream().sorted(Comparator.comparing(visible::get)).forEach(choices::add);
        this.addRenderableWidget(CycleButton.builder((UUID id) -> Component.literal(
                        id.equals(NONE) ? "None" : visible.getOrDefault(id, "Offline player")),
                        current)
                .withValues(choices.toArray(new UUID[0]))
                .create(x, y, w, 20, Component.literal("Streamer"), (btn, val) -> send(
                        new DisplayStreamingC2S(display.getBlockPos(), val.equals(NONE) ? null : val))));
    }

    private void sendSettings() {
        // Every field except the five held here is read from the block entity at send time, so
        // this payload only changes those five.
        send(new DisplaySettingsC2S(display.getBlockPos(), displayWidth, displayHeight,
                brightness / 100f, opacity / 100f, rotation, display.getPitch(),
                display.getProjectionDistance(), display.getHorizontalOffset(),
                display.getVerticalOffset(), display.getProjectionFine(),
                display.getHorizontalFine(), display.getVerticalFine(), display.getAudioMode(),
                display.isAutoConnect(), display.isAutoCrop()));
    }

    private static void send(CustomPacketPayload payload) {
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(payload);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
