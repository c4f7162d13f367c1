package com.dorlalix.client.update;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/**
 * Tells the player a newer DorlaLix is out: a toast once per session, and a chat line once per
 * join (see {@link UpdateState}).
 */
public final class UpdateToastNotifier {

    private UpdateToastNotifier() {}

    /** Runs on the client thread when an update check result is known. */
    public static void fireIfOutdated() {
        if (!UpdateState.isOutdated()) return;
        if (!UpdateState.isToastShownThisSession()) {
            UpdateState.markToastShown();
            Minecraft mc = Minecraft.getInstance();
            SystemToast.add(mc.getToastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    Component.literal("DorlaLix update available"),
                    Component.literal("Version " + UpdateState.getLatestVersion() + " is out (you have 0.17.4)"));
        }
        // The check can land after the join already passed, so the join's chat line comes now.
        showChatLineIfOutdated();
    }

    /** The chat line, at most once per join and only while in a world. */
    public static void showChatLineIfOutdated() {
        Minecraft mc = Minecraft.getInstance();
        if (!UpdateState.isOutdated() || UpdateState.isChatShownForCurrentJoin() || mc.player == null) return;
        UpdateState.markChatShown();
        String url = UpdateState.getReleaseUrl();
        mc.gui.getChat().addMessage(Component.literal("[DorlaLix] Update available: "
                + UpdateState.getLatestVersion() + (url != null ? " — " + url : "")));
    }
}
