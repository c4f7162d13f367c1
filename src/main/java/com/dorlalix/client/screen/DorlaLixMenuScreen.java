/*
 * Builds a two-column control panel and then derives every label, visibility and enabled flag from
 * client state in refresh(), which runs at the end of init() and again on every tick. Button
 * handlers do one of three things: act locally (mic cycling, streaming), open a child screen that
 * returns here, or send a request payload to the server. The server's replies are stored in
 * DorlaLixClientState and read back by payload class, both by refresh() and by statusLines(). The
 * status lines are rebuilt and drawn above the buttons on every frame.
 */
package com.dorlalix.client.screen;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.DorlaLixEntitlementState;
import com.dorlalix.client.capture.NativeDownloadState;
import com.dorlalix.client.capture.NativeDownloader;
import com.dorlalix.client.consent.ConsentGate;
import com.dorlalix.client.livekit.DorlaLixMedia;
import com.dorlalix.client.update.UpdateState;
import com.dorlalix.client.voice.VoiceClientManager;
import com.dorlalix.license.Feature;
import com.dorlalix.loader.DorlaLixClientLoaderAdapter;
import com.dorlalix.network.payloads.ExtensionRequestC2S;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.RequestShareC2S;
import com.dorlalix.network.payloads.RestreamC2S;
import com.dorlalix.network.payloads.RestreamStatusS2C;
import com.dorlalix.network.payloads.RevokeShareC2S;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.network.payloads.YoutubeInterestC2S;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Util;

/** The control panel the menu key opens; relabelled every tick, so the server's answers show. */
public class DorlaLixMenuScreen extends DorlaLixScreen {
    /**
     * Button width; two columns plus a 4-pixel gap give the 304-pixel span used by Done.
     */
    private static final int COL = 150;
    /**
     * Vertical pitch: a 20-pixel widget plus a 2-pixel gap.
     */
    private static final int ROW = 22;

    /**
     * Restored by Done and Escape; child screens get this menu as their parent instead, so they
     * come back here.
     */
    private final Screen parent;
    /**
     * The widgets refresh() relabels or hides; they are assigned in init(), and refresh() relies
     * on that.
     */
    private Button streamButton;
    private Button micButton;
    private Button youtubeButton;
    private Button shareButton;
    private Button revokeButton;
    private EditBox reasonBox;
    private Button extensionButton;
    private Button wrongPlatformButton;

    public DorlaLixMenuScreen(Screen parent) {
        super(Component.literal("DorlaLix"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The left column ends 2 px left of centre and the right starts 2 px right of it; with
        // width 400, left = 200 - 150 - 2 = 48 and right = 202.
        int left = this.width / 2 - COL - 2;
        int right = this.width / 2 + 2;
        // Seven rows are stacked against the bottom edge; with height 240, y starts at 240 - 154 -
        // 2 = 84 and Done sits at 84 + 6 * 22 = 216.
        int y = this.height - 7 * ROW - 2;

        // Starts with an empty label; refresh() fills it in before the first frame.
        this.streamButton = add(left, y, Button.builder(Component.empty(), b -> toggleStreaming()));
        this.micButton = add(right, y, Button.builder(Component.empty(), b -> VoiceClientManager.cycleMicState()));
        y += ROW;
        add(left, y, Button.builder(Component.literal("Voice chat settings"),
                b -> this.minecraft.gui.setScreen(new VoiceChatSettingsScreen(this))));
        add(right, y, Button.builder(Component.literal("Player volumes"),
                b -> this.minecraft.gui.setScreen(new VoicePlayerVolumeScreen(this))));
        y += ROW;
        add(left, y, Button.builder(Component.literal("Settings"),
                b -> this.minecraft.gui.setScreen(new SettingsScreen(this))));
        this.youtubeButton = add(right, y, Button.builder(Component.empty(), b -> onYoutube()));
        y += ROW;
        this.shareButton = add(left, y, Button.builder(Component.empty(), b -> onShare()));
        // The server's empty answer hides this button.
        this.revokeButton = add(right, y, Button.builder(Component.literal("Revoke share link"),
                b -> send(new RevokeShareC2S())));
        y += ROW;
        // Shares the row with the extension button and has the same 150x20 size as a column
        // button.
        this.reasonBox = new EditBox(this.font, left, y, COL, 20, Component.literal("Extension reason"));
        // Caps the reason text the extension request can carry.
        this.reasonBox.setMaxLength(200);
        this.addRenderableWidget(this.reasonBox);
        this.extensionButton = add(right, y, Button.builder(Component.literal("Request trial extension"),
                b -> requestExtension()));
        y += ROW;
        add(left, y, Button.builder(Component.literal("Support DorlaLix"),
                b -> this.minecraft.gui.setScreen(new SupportScreen(this))));
        this.wrongPlatformButton = add(right, y, Button.builder(Component.literal("Wrong platform variant"),
                b -> this.minecraft.gui.setScreen(new WrongPlatformScreen(this,
                        DorlaLixClientState.getJarPlatform(), DorlaLixClientState.getRuntimePlatform()))));
        y += ROW;
        // Spans both columns: 2 * 150 + 4 = 304 pixels.
        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                b -> this.minecraft.gui.setScreen(this.parent)).bounds(left, y, 2 * COL + 4, 20).build());
        // Without this, the buttons with empty labels would show blank until the first tick.
        refresh();
    }

    /**
     * Gives every column button the same 150x20 bounds and registers it, so it renders and
     * receives clicks.
     */
    private Button add(int x, int y, Button.Builder builder) {
        return this.addRenderableWidget(builder.bounds(x, y, COL, 20).build());
    }

    private void refresh() {
        // False when the connected server does not run the mod; every server-backed control below
        // is hidden in that case.
        boolean server = !DorlaLixClientState.isLocalMirror();
        boolean streaming = DorlaLixClientState.isStreaming();
        this.streamButton.setMessage(Component.literal(streaming ? "Stop streaming" : "Start streaming"));
        // A JAR for another platform cannot capture; stopping stays possible.
        this.streamButton.active = streaming || !DorlaLixClientState.hasPlatformMismatch();
        // A switch expression over an enum must cover every constant, so adding a mic state fails
        // to compile until it gets a label here.
        this.micButton.setMessage(Component.literal("Microphone: " + switch (VoiceClientManager.getMicState()) {
            case OFF -> "OFF";
            case LIVE -> "ON";
            case MUTED -> "MUTED";
        }));
        this.youtubeButton.visible = server;
        // The stop label needs both the entitlement and an active restream, so a lapsed
        // entitlement brings back the offer label.
        this.youtubeButton.setMessage(Component.literal(youtubeEntitled() && DorlaLixEntitlementState.isRestreamActive()
                ? "Stop YouTube" : "Stream to YouTube"));
        this.shareButton.visible = server;
        this.shareButton.setMessage(Component.literal(shareUrl() != null ? "Open share link" : "Get share link"));
        this.revokeButton.visible = server && shareUrl() != null;
        // The trial controls need both a server that runs the mod and trial status.
        boolean trial = server && DorlaLixClientState.isOnTrial();
        this.reasonBox.visible = trial;
        this.extensionButton.visible = trial;
        // Not tied to the server check, since a platform mismatch is a property of this client.
        this.wrongPlatformButton.visible = DorlaLixClientState.hasPlatformMismatch();
    }

    @Override
    public void tick() {
        // Re-reading state on every tick lets labels follow server answers and mic changes without
        // any callback.
        refresh();
    }

    /**
     * Stopping is checked first, so stopping never depends on consent. An under-13 band only
     * reports the block. With no consent yet, the explanation screen opens with startStreaming as
     * its callback.
     */
    private void toggleStreaming() {
        if (DorlaLixClientState.isStreaming()) {
            DorlaLixMedia.stopStreaming();
        } else if (ConsentGate.isTransmittingAllowed()) {
            startStreaming();
        } else if (ConsentGate.isUnder13()) {
            ConsentGate.notifyBlocked();
        } else {
            this.minecraft.gui.setScreen(new HowItWorksScreen(this, this::startStreaming));
        }
    }

    private void startStreaming() {
        // Mac and Linux capture needs the natives bundled in the JAR extracted first.
        if (!NativeDownloader.isReady() && NativeDownloadState.getStage() != NativeDownloadState.Stage.DONE) {
            // The download screen is given the menu's parent, not the menu itself.
            this.minecraft.gui.setScreen(new NativeDownloadScreen(this.parent));
            return;
        }
        DorlaLixMedia.startStreaming();
    }

    /**
     * There are three cases. Without the entitlement, interest is reported and the upgrade prompt
     * opens. With an active restream, a stop is sent. Otherwise the restream config screen opens.
     */
    private void onYoutube() {
        if (!youtubeEntitled()) {
            send(new YoutubeInterestC2S());
            this.minecraft.gui.setScreen(new UpgradePromptScreen(this, "YouTube restreaming",
                    "Send your webcam stream to YouTube Live as well."));
        } else if (DorlaLixEntitlementState.isRestreamActive()) {
            // A false flag with empty strings is the stop request; the label changes only once
            // refresh() sees isRestreamActive() turn false.
            send(new RestreamC2S(false, "", ""));
        } else {
            this.minecraft.gui.setScreen(new RestreamConfigScreen(this));
        }
    }

    private void onShare() {
        // The first click asks the server for a link; once an answer with a URL is stored, the
        // same button opens it in the system browser.
        if (shareUrl() != null) {
            Util.getPlatform().openUri(shareUrl());
        } else {
            send(new RequestShareC2S());
        }
    }

    private void requestExtension() {
        // Reasons that are blank or whitespace-only are dropped. The box is cleared only after a
        // send, so a second click does not resend the same reason.
        String reason = this.reasonBox.getValue().trim();
        if (reason.isEmpty()) return;
        send(new ExtensionRequestC2S(reason));
        this.reasonBox.setValue("");
    }

    private static boolean youtubeEntitled() {
        // Entitlements are looked up by the enum constant's name string.
        return DorlaLixEntitlementState.hasEntitlement(Feature.YOUTUBE_RESTREAM.name());
    }

    /**
     * Null both before any share answer exists and when the answer carries no URL.
     */
    private static String shareUrl() {
        ShareResponseS2C share = DorlaLixClientState.getAnswer(ShareResponseS2C.class);
        return share != null ? share.url() : null;
    }

    private static void send(CustomPacketPayload payload) {
        DorlaLixClientLoaderAdapter.INSTANCE.sendToServer(payload);
    }

    /**
     * Called on every render. Lines appear in this order: trial or licence, local mirror, update,
     * viewers, share link, extension result, restream error.
     */
    private List<String> statusLines() {
        List<String> lines = new ArrayList<>();
        TrialStatusS2C trial = DorlaLixClientState.getAnswer(TrialStatusS2C.class);
        LicenseStatusS2C licence = DorlaLixClientState.getAnswer(LicenseStatusS2C.class);
        if (DorlaLixClientState.isOnTrial()) {
            // Locale.ROOT keeps the decimal format independent of the player's locale, and %.0f
            // rounds; for example, 12.6 of 60.0 prints "Trial: 13 of 60 minutes left".
            lines.add(String.format(Locale.ROOT, "Trial: %.0f of %.0f minutes left%s", trial.minutesRemaining(),
                    trial.minutesTotal(), trial.requestPending() ? " (extension requested)" : ""));
        } else if (licence != null && licence.state() != null) {
            lines.add("Licence: " + licence.state() + (licence.expiresAt() != null ? " until " + licence.expiresAt() : ""));
        }
        if (DorlaLixClientState.isLocalMirror()) {
            lines.add("Local mirror: this server does not run DorlaLix; only your self view works.");
        }
        if (UpdateState.isOutdated()) {
            lines.add("Update available: " + UpdateState.getLatestVersion());
        }
        if (DorlaLixClientState.isStreaming()) {
            List<String> viewers = DorlaLixClientState.getViewers();
            // Viewer names are joined with commas; an empty list prints "none".
            lines.add("Viewers: " + (viewers.isEmpty() ? "none" : String.join(", ", viewers)));
        }
        ShareResponseS2C share = DorlaLixClientState.getAnswer(ShareResponseS2C.class);
        // Neither, after a revoke.
        if (share != null && (share.url() != null || share.error() != null)) {
            // When both a URL and an error are present, the URL wins.
            lines.add("Share link: " + (share.url() != null ? share.url() : share.error()));
        }
        ExtensionRequestResultS2C extension = DorlaLixClientState.getAnswer(ExtensionRequestResultS2C.class);
        if (extension != null) {
            // The server's message follows a dash only when it is present.
            lines.add("Extension request: " + extension.status()
                    + (extension.message() != null ? " — " + extension.message() : ""));
        }
        RestreamStatusS2C restream = DorlaLixClientState.getAnswer(RestreamStatusS2C.class);
        // Only restream errors are listed; a running restream adds no line.
        if (restream != null && restream.error() != null) {
            lines.add("YouTube: " + restream.error());
        }
        return lines;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        // Colours are ARGB with full alpha; the title sits 6 px from the top.
        graphics.centeredText(this.font, this.title, cx, 6, 0xFFFFD700);
        // Status lines start at y = 20 and are spaced 10 px apart, so three lines occupy y = 20,
        // 30 and 40.
        int y = 20;
        for (String line : statusLines()) {
            graphics.centeredText(this.font, Component.literal(line), cx, y, 0xFFDDDDDD);
            y += 10;
        }
    }

    @Override
    public void onClose() {
        // Escape behaves like Done.
        this.minecraft.gui.setScreen(this.parent);
    }
}
