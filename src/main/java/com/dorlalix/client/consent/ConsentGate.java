package com.dorlalix.client.consent;

import com.dorlalix.client.config.DorlaLixClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Decides whether the player may send voice or video, from what they answered in
 * {@link com.dorlalix.client.screen.HowItWorksScreen}. Players under 13 never may.
 */
public final class ConsentGate {

    /** The age band stored for players under 13. */
    public static final String UNDER_13 = "UNDER_13";

    private ConsentGate() {}

    public static boolean isTransmittingAllowed() {
        return DorlaLixClientConfig.isConsentAccepted() && !isUnder13();
    }

    public static boolean isUnder13() {
        return UNDER_13.equals(DorlaLixClientConfig.getAgeBand());
    }

    /** Tells the player why nothing happened. */
    public static void notifyBlocked() {
        Minecraft.getInstance().gui.getChat().addMessage(Component.literal(
                "[DorlaLix] Voice chat and streaming are not available for players under 13."));
    }
}
