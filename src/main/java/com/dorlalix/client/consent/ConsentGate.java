/*
 * Decides whether the player may transmit from two stored answers, accepted consent and an age
 * band other than UNDER_13, reading both from the config on every call.
 */
package com.dorlalix.client.consent;

import com.dorlalix.client.config.DorlaLixClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Whether the player may send voice or video, from their answer in HowItWorksScreen; under 13 never. */
public final class ConsentGate {

    public static final String UNDER_13 = "UNDER_13";

    private ConsentGate() {}

    public static boolean isTransmittingAllowed() {
        // A null age band passes the age test, so before the player picks a band only consent
        // decides.
        return DorlaLixClientConfig.isConsentAccepted() && !isUnder13();
    }

    public static boolean isUnder13() {
        return UNDER_13.equals(DorlaLixClientConfig.getAgeBand());
    }

    public static void notifyBlocked() {
        Minecraft.getInstance().gui.getChat().addMessage(Component.literal(
                "[DorlaLix] Voice chat and streaming are not available for players under 13."));
    }
}
