package com.dorlalix.client.update;

import com.dorlalix.DorlaLixConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Tells the player a newer DorlaLix is out: a toast once per session, a chat line once per join. */
public final class UpdateToastNotifier {

    private UpdateToastNotifier() {}

    public static void fireIfOutdated() {
        if (UpdateState.isOutdated() && !UpdateState.isToastShownThisSession()) {
            UpdateState.markToastShown();
            SystemToast.add(Minecraft.getInstance().getToastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    Component.literal("DorlaLix update available"),
                    Component.literal("Version " + UpdateState.getLatestVersion() + " is out (you have " + DorlaLixConstants.MOD_VERSION + ")"));
        }
        // The check can land after the join, so the join's chat line comes now.
        showChatLineIfOutdated();
    }

    public static void showChatLineIfOutdated() {
        Minecraft mc = Minecraft.getInstance();
        if (!UpdateState.isOutdated() || UpdateState.isChatShownForCurrentJoin() || mc.player == null) return;
        UpdateState.markChatShown();
        String url = UpdateState.getReleaseUrl();
        mc.gui.getChat().addMessage(Component.literal("[DorlaLix] Update available: "
                + UpdateState.getLatestVersion() + (url != null ? " — " + url : "")));
    }
}
