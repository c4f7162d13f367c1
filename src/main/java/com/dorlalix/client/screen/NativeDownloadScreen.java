/*
 * Runs the one-time setup step that unpacks bundled native capture libraries, on a background
 * thread, while showing its progress. init starts the work once, and the worker reports back only
 * through the static NativeDownloadState. Each frame, extractRenderState reads that stage to
 * choose which buttons show, where they sit, how full the bar is and which status line appears.
 * Cancel, Retry and Continue each reset the shared state before the screen changes or the work
 * restarts.
 */
package com.dorlalix.client.screen;

import com.dorlalix.DorlaLixConstants;
import com.dorlalix.client.capture.NativeDownloadState;
import com.dorlalix.client.capture.NativeDownloader;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Setup screen for Mac / Linux that extracts the FFmpeg + OpenCV native
 * libraries bundled inside the mod JAR into the config directory.
 *
 * <p>Cancel returns to the parent screen; the session then stays
 * receive-only.</p>
 */
public class NativeDownloadScreen extends DorlaLixScreen {

    private static final int CONTENT_WIDTH = 360;
    private static final int BAR_HEIGHT = 12;
    private static final int BAR_BG = 0xFF202020;
    private static final int BAR_FILL = 0xFF55AA55;
    private static final int BAR_FILL_ERR = 0xFFAA5555;
    private static final int BORDER = 0xFF606060;

    private final Screen parent;
    private Button cancelButton;
    private Button retryButton;
    private Button continueButton;

    /**
     * Kept per instance, so it survives init being run again on a window resize and stops a second
     * worker from starting.
     */
    private boolean extractionStarted;

    public NativeDownloadScreen(Screen parent) {
        super(Component.literal("Streaming setup"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int btnW = 170;
        int btnY = this.height / 2 + 60;

        this.cancelButton = this.addRenderableWidget(Button.builder(
                Component.literal("Cancel (receive-only)"),
                btn -> cancel()
        ).bounds(cx - btnW - 4, btnY, btnW, 20).build());

        this.retryButton = this.addRenderableWidget(Button.builder(
                Component.literal("Retry"),
                btn -> retry()
        ).bounds(cx + 4, btnY, btnW, 20).build());

        this.continueButton = this.addRenderableWidget(Button.builder(
                Component.literal("Continue"),
                btn -> finishAndReturn()
        ).bounds(cx - btnW / 2, btnY + 24, btnW, 20).build());

        // A worker starts only from a fresh IDLE state. Reopening the screen while the stage is
        // already past IDLE just shows the current progress.
        if (NativeDownloadState.getStage() == NativeDownloadState.Stage.IDLE
                && !this.extractionStarted) {
            startExtraction();
        }
    }

    private void startExtraction() {
        this.extractionStarted = true;
        // Extraction runs off the render thread so the screen keeps drawing. The daemon flag lets
        // the game exit without waiting for it.
        Thread t = new Thread(
                () -> NativeDownloader.extractFromJar(DorlaLixConstants.MOD_VERSION),
                "DorlaLix-NativeExtract"
        );
        t.setDaemon(true);
        t.start();
    }

    private void cancel() {
        this.minecraft.gui.setScreen(this.parent);
        // The shared state is cleared after the screen switch, so the next setup attempt starts
        // from IDLE.
        NativeDownloadState.reset();
    }

    private void retry() {
        // The order matters: reset first, then clear the flag and start a new worker, so the first
        // frames read IDLE with "Starting..." and not the old failure.
        NativeDownloadState.reset();
        this.extractionStarted = false;
        startExtraction();
    }

    /**
     * Continues to the DorlaLix menu rather than straight back, passing the original parent
     * along.
     */
    private void finishAndReturn() {
        NativeDownloadState.reset();
        this.minecraft.gui.setScreen(new DorlaLixMenuScreen(this.parent));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        NativeDownloadState.Stage stage = NativeDownloadState.getStage();
        boolean downloading = stage == NativeDownloadState.Stage.DOWNLOADING;
        boolean verifying = stage == NativeDownloadState.Stage.VERIFYING;
        boolean extracting = stage == NativeDownloadState.Stage.EXTRACTING;
        boolean done = stage == NativeDownloadState.Stage.DONE;
        boolean cancelled = stage == NativeDownloadState.Stage.CANCELLED;
        // A cancel counts as a failure here, so it also shows Retry and the red bar. Only the
        // status colour below tells the two apart.
        boolean failed = stage == NativeDownloadState.Stage.FAILED || cancelled;

        this.cancelButton.visible = !done;
        this.cancelButton.active = true;
        this.retryButton.visible = failed;
        this.continueButton.visible = done;

        int cx = this.width / 2;
        int y0 = this.height / 2 - 80;
        int barX = cx - CONTENT_WIDTH / 2;

        // The buttons are placed again every frame. On failure, Cancel (x from cx-174, width 170)
        // and Retry (from cx+4) sit side by side. Otherwise Cancel is centred at cx-85, the same x
        // as Continue one row lower.
        if (failed) {
            cancelButton.setX(cx - 170 - 4);
            retryButton.setX(cx + 4);
        } else {
            cancelButton.setX(cx - 85);
        }

        Component header = Component.literal("Mac / Linux streaming setup")
                .withStyle(s -> s.withBold(true));
        graphics.centeredText(this.font, header, cx, y0, 0xFFFFCC55);

        graphics.centeredText(this.font,
                Component.literal("Video capture on this platform uses additional libraries"),
                cx, y0 + 18, 0xFFDDDDDD);
        graphics.centeredText(this.font,
                Component.literal("(FFmpeg + OpenCV) bundled inside the mod JAR."),
                cx, y0 + 30, 0xFFDDDDDD);
        graphics.centeredText(this.font,
                Component.literal("Extracting to your config directory once per version."),
                cx, y0 + 42, 0xFFAAAAAA);

        int barY = y0 + 66;
        // The larger border rectangle is filled first and the background drawn over it, which
        // leaves a one-pixel frame.
        graphics.fill(barX - 1, barY - 1, barX + CONTENT_WIDTH + 1, barY + BAR_HEIGHT + 1, BORDER);
        graphics.fill(barX, barY, barX + CONTENT_WIDTH, barY + BAR_HEIGHT, BAR_BG);

        int fillColor = failed ? BAR_FILL_ERR : BAR_FILL;

        // The bar shows no real progress. Any working stage fills half of it (180 of 360 px, up to
        // cx). DONE fills all of it. IDLE, FAILED and CANCELLED leave it empty.
        if (downloading || verifying || extracting) {
            graphics.fill(barX, barY, barX + CONTENT_WIDTH / 2, barY + BAR_HEIGHT, fillColor);
        } else if (done) {
            graphics.fill(barX, barY, barX + CONTENT_WIDTH, barY + BAR_HEIGHT, fillColor);
        }

        // CANCELLED is checked before failed, because failed is also true for a cancel and would
        // turn it red.
        int statusColor = done ? 0xFF55FF55 : cancelled ? 0xFF888888 : failed ? 0xFFFF5555 : 0xFFDDDDDD;
        graphics.centeredText(this.font, Component.literal(buildStatusText(stage)), cx, barY + BAR_HEIGHT + 6, statusColor);

        String err = NativeDownloadState.getErrorMessage();
        if (failed && err != null) {
            graphics.centeredText(this.font, Component.literal(err), cx, barY + BAR_HEIGHT + 20, 0xFFFF8888);
        }
    }

    private String buildStatusText(NativeDownloadState.Stage stage) {
        return switch (stage) {
            // "Starting..." covers the gap between starting the thread and the worker first
            // changing the stage. As a switch expression over the enum, this will not compile if a
            // new Stage is added without a case.
            case IDLE -> extractionStarted ? "Starting..." : "Preparing...";
            case DOWNLOADING, VERIFYING, EXTRACTING -> "Extracting native libraries...";
            case DONE -> "Setup complete";
            case FAILED -> "Extraction failed";
            case CANCELLED -> "Cancelled";
        };
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * Esc is disabled above, and any other close goes through cancel, so leaving always returns to
     * the parent with the state reset.
     */
    @Override
    public void onClose() {
        cancel();
    }
}
