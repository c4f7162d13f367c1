/*
 * Builds a voice-chat settings panel where nearly every widget writes straight into
 * DorlaLixClientConfig when changed, and the DSP toggles also call
 * VoiceClientManager.applyDspChange. init lays the rows out top to bottom from a shared rowY
 * cursor and reads config only at build time. Toggles that change another widget's enabled state
 * (auto gain, activation mode) therefore call rebuildWidgets, which reruns init against the new
 * config. The mic-state button is the only widget kept in a field, because tick compares it with
 * VoiceClientManager and rebuilds when they differ. The nested VoiceSlider maps the slider's 0..1
 * position linearly onto a given numeric range.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.capture.MicDevice;
import com.dorlalix.client.capture.SpeakerDevice;
import com.dorlalix.client.config.DorlaLixClientConfig;
import com.dorlalix.client.consent.ConsentGate;
import com.dorlalix.client.voice.VoiceClientManager;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Voice-chat settings.
 *
 * <p>Rows: voice volume slider + gain auto toggle, mic gain slider (disabled
 * while gain auto is on), noise suppression + echo cancellation toggles,
 * activation-mode cycling button + voice routing mode toggle, an activation
 * threshold slider (enabled only for VOICE_ACTIVATED), the microphone state
 * button (OFF / ON / MUTED), and mic/speaker device selection that opens
 * {@link VoiceDeviceSelectScreen}.
 */
public class VoiceChatSettingsScreen extends DorlaLixScreen {

    /**
     * Screen restored by the Done button and by onClose.
     */
    private final Screen parent;
    /**
     * Kept so tick can compare the shown value with the live mic state; it is null until init
     * first runs.
     */
    private CycleButton<VoiceClientManager.MicState> micButton;

    public VoiceChatSettingsScreen(Screen parent) {
        super(Component.literal("Voice Chat Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Two-column grid 300 wide: half = (300 - 4) / 2 = 148, so the right column starts at left
        // + 152 and the two halves line up with the full-width rows (148 + 4 + 148 = 300).
        int w = 300;
        int gap = 4;
        int half = (w - gap) / 2;
        int left = this.width / 2 - w / 2;
        int rightHalf = left + half + gap;

        // Centers the block near mid-screen but never above y = 34, which keeps it clear of the
        // title at y = 14; at height 240, 120 - 104 = 16 is raised to 34.
        int rowY = Math.max(34, this.height / 2 - 104);

        // Read once per init, so the rebuild callbacks below depend on the config write happening
        // before rebuildWidgets.
        final boolean gainAuto = DorlaLixClientConfig.isVoiceAutoGain();
        final String activation = DorlaLixClientConfig.getVoiceActivationMode();

        // [0] Voice-chat volume (full width).
        this.addRenderableWidget(new VoiceSlider(left, rowY, w, 0f, 2f,
                DorlaLixClientConfig.getVoiceOutputVolume(),
                v -> Component.literal("Voice Chat Volume: " + Math.round(v * 100) + "%"),
                v -> DorlaLixClientConfig.setVoiceOutputVolume((float) v)));
        // Each row advances 24: a 20-pixel widget plus a 4-pixel gap.
        rowY += 24;

        // [1] Gain (auto toggle + manual dB slider).
        this.addRenderableWidget(CycleButton.onOffBuilder(gainAuto)
                .create(left, rowY, half, 20, Component.literal("Gain"),
                        (btn, val) -> {
                            DorlaLixClientConfig.setVoiceAutoGain(val);
                            // Runs after the config write, so VoiceClientManager sees the new
                            // value.
                            VoiceClientManager.applyDspChange();
                            // rebuildWidgets reruns init, which rereads isVoiceAutoGain and
                            // recomputes the slider's active flag.
                            this.rebuildWidgets(); // gray the manual gain row
                        }));
        // Range -30..30 dB; a stored 6 dB starts the slider at (6 + 30) / 60 = 0.6, and values are
        // rounded to whole dB both in the label and when saved.
        VoiceSlider gainSlider = new VoiceSlider(rightHalf, rowY, half, -30f, 30f,
                DorlaLixClientConfig.getVoiceMicGainDb(),
                v -> Component.literal("Mic Gain: " + Math.round(v) + " dB"),
                v -> DorlaLixClientConfig.setVoiceMicGainDb((int) Math.round(v)));
        // When disabled, the slider still shows the stored manual gain but cannot be dragged.
        gainSlider.active = !gainAuto;
        this.addRenderableWidget(gainSlider);
        rowY += 24;

        // [2] Noise suppression + echo cancellation.
        this.addRenderableWidget(CycleButton.onOffBuilder(
                DorlaLixClientConfig.isVoiceNoiseSuppression())
                .create(left, rowY, half, 20, Component.literal("Noise Suppression"),
                        (btn, val) -> {
                            DorlaLixClientConfig.setVoiceNoiseSuppression(val);
                            VoiceClientManager.applyDspChange();
                        }));
        this.addRenderableWidget(CycleButton.onOffBuilder(
                DorlaLixClientConfig.isVoiceAecEnabled())
                .create(rightHalf, rowY, half, 20, Component.literal("Echo Cancellation"),
                        (btn, val) -> {
                            DorlaLixClientConfig.setVoiceAecEnabled(val);
                            VoiceClientManager.applyDspChange();
                        }));
        rowY += 24;

        // [3] Activation mode + voice routing mode (1 = stream, 0 = proximity).
        this.addRenderableWidget(CycleButton.<String>builder(
                        VoiceChatSettingsScreen::activationLabel, activation)
                .withValues("OPEN_MIC", "PUSH_TO_TALK", "VOICE_ACTIVATED")
                .create(left, rowY, half, 20, Component.literal("Activation"),
                        (btn, val) -> {
                            // Writes the mode before rebuilding, because init reads it back from
                            // config to decide whether the threshold slider is enabled.
                            DorlaLixClientConfig.setVoiceActivationMode(val);
                            this.rebuildWidgets(); // gray the threshold slider
                        }));
        // Routing mode is a byte: 1 shows as Stream, any other value as Proximity.
        boolean streamBound =
                VoiceClientManager.getRoutingMode() == 1;
        // With only two values, each click flips between Proximity and Stream; the change goes to
        // VoiceClientManager rather than the config class.
        this.addRenderableWidget(CycleButton.<Boolean>builder(
                        on -> Component.literal(on ? "Stream" : "Proximity"), streamBound)
                .withValues(false, true)
                .create(rightHalf, rowY, half, 20, Component.literal("Voice mode"),
                        (btn, val) -> VoiceClientManager.setRoutingMode(val
                                ? (byte) 1
                                : (byte) 0)));
        rowY += 24;

        // [4] Activation threshold (enabled only for VOICE_ACTIVATED).
        VoiceSlider threshold = new VoiceSlider(left, rowY, w, -90f, 0f,
                DorlaLixClientConfig.getVoiceActivationThresholdDb(),
                v -> Component.literal("Activation Threshold: " + Math.round(v) + " dB"),
                v -> DorlaLixClientConfig.setVoiceActivationThresholdDb((int) Math.round(v)));
        // Any mode other than exactly VOICE_ACTIVATED, including unrecognised strings, leaves the
        // threshold slider disabled.
        threshold.active = "VOICE_ACTIVATED".equals(activation);
        this.addRenderableWidget(threshold);
        rowY += 24;

        // [5] Mic state (LIVE renders ON).
        this.micButton = CycleButton.builder((VoiceClientManager.MicState s) -> switch (s) {
                    case OFF -> Component.literal("OFF");
                    case LIVE -> Component.literal("ON");
                    case MUTED -> Component.literal("MUTED");
                }, VoiceClientManager.getMicState())
                .withValues(VoiceClientManager.MicState.values())
                .create(left, rowY, w, 20, Component.literal("Microphone"),
                        (btn, val) -> VoiceClientManager.setMicState(val));
        this.addRenderableWidget(this.micButton);
        // For under-13 users the button still shows the current state but is inactive, and a
        // translated tooltip is attached.
        if (ConsentGate.isUnder13()) {
            this.micButton.active = false;
            this.micButton.setTooltip(
                    Tooltip.create(Component.translatable("dorlalix.consent.under13_tooltip")));
        }
        rowY += 24;

        // [6] Device selection (submenus).
        this.addRenderableWidget(Button.builder(Component.literal("Select Microphone"),
                        btn -> openMicSelect())
                .bounds(left, rowY, half, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Select Speaker"),
                        btn -> openSpeakerSelect())
                .bounds(rightHalf, rowY, half, 20).build());
        // The extra 4 pixels set Done apart from the settings rows.
        rowY += 28;

        // [7] Done.
        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                        btn -> this.minecraft.gui.setScreen(this.parent))
                .bounds(left, rowY, w, 20).build());
    }

    /**
     * Any string other than the two matched, including OPEN_MIC, is labelled Open Mic.
     */
    private static Component activationLabel(String mode) {
        String shown;
        switch (mode) {
            case "PUSH_TO_TALK" -> shown = "Push-to-Talk";
            case "VOICE_ACTIVATED" -> shown = "Voice Act.";
            default -> shown = "Open Mic";
        }
        return Component.literal(shown);
    }

    /**
     * Copies each device into parallel name and id arrays at the same index; the picker gets this
     * screen as its parent, so it comes back here, and the configured input device is passed as
     * the current selection.
     */
    private void openMicSelect() {
        MicDevice[] devs = VoiceClientManager.enumerateMics();
        String[] names = new String[devs.length];
        String[] ids = new String[devs.length];
        for (int i = 0; i < devs.length; i++) {
            names[i] = devs[i].name();
            ids[i] = devs[i].id();
        }
        this.minecraft.gui.setScreen(new VoiceDeviceSelectScreen(this,
                Component.literal("Select Microphone"), names, ids,
                DorlaLixClientConfig.getVoiceInputDevice(),
                VoiceClientManager::setMicDevice));
    }

    /**
     * Same flow as openMicSelect, except each speaker's id is its mixerId and the choice goes to
     * setSpeakerDevice.
     */
    private void openSpeakerSelect() {
        SpeakerDevice[] devs = VoiceClientManager.enumerateSpeakers();
        String[] names = new String[devs.length];
        String[] ids = new String[devs.length];
        for (int i = 0; i < devs.length; i++) {
            names[i] = devs[i].name();
            ids[i] = devs[i].mixerId();
        }
        this.minecraft.gui.setScreen(new VoiceDeviceSelectScreen(this,
                Component.literal("Select Speaker"), names, ids,
                DorlaLixClientConfig.getVoiceOutputDevice(),
                VoiceClientManager::setSpeakerDevice));
    }

    /**
     * The mic state can change outside this screen, so keep the button in
     * step each tick.
     */
    @Override
    public void tick() {
        super.tick();
        // Reference comparison is enough for enum constants; the rebuild recreates micButton from
        // getMicState, so the check stops firing once they match.
        if (this.micButton != null && this.micButton.getValue() != VoiceClientManager.getMicState()) {
            this.rebuildWidgets();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets, at y = 14, above the first row, which never starts higher than
        // 34.
        graphics.centeredText(this.font, this.title, this.width / 2, 14, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Escape returns to the parent rather than closing all screens.
        this.minecraft.gui.setScreen(this.parent);
    }

    // ==================== Local slider widget ======================

    /**
     * Slider mapping [0,1] onto an arbitrary numeric range, with a supplied
     * message formatter and an apply hook.
     */
    private static final class VoiceSlider extends AbstractSliderButton {

        private final float min;
        private final float max;
        private final DoubleFunction<Component> label;
        private final DoubleConsumer onApply;

        VoiceSlider(int x, int y, int width, float min, float max, double current,
                    DoubleFunction<Component> label, DoubleConsumer onApply) {
            // Normalises current into 0..1 for the base slider; for example, a volume of 1.0 in
            // 0..2 gives (1 - 0) / 2 = 0.5.
            super(x, y, width, 20, Component.empty(), (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.label = label;
            this.onApply = onApply;
            // Needed because super was given an empty message and the formatter has only just been
            // assigned.
            this.updateMessage();
        }

        private double actual() {
            // Inverse of the constructor's mapping: 0.25 in -90..0 gives -90 + 0.25 * 90 = -67.5,
            // which the threshold label and setter round to -67, since Math.round rounds halves
            // upward.
            return this.min + this.value * (this.max - this.min);
        }

        @Override
        protected void updateMessage() {
            this.setMessage(this.label.apply(actual()));
        }

        @Override
        protected void applyValue() {
            // Passes the unrounded range value; the volume caller casts it to float, while the
            // gain and threshold callers round to whole dB.
            this.onApply.accept(actual());
        }
    }
}
