/*
 * Routes each server payload to the client object that owns it, each handler being a single
 * forward with no checks of its own. The handshake reply updates client state and also starts the
 * voice connect request, whose grant returns as VoiceConnectS2C and goes to
 * VoiceClientManager.onGrant. Token responses go to DorlaLixMedia.onToken, which joins the media
 * room on its own daemon thread, so this handler returns without waiting on the media server.
 * Several request results share DorlaLixClientState.setAnswer, which is handed the payload itself.
 */
package com.dorlalix.client.network;

import com.dorlalix.client.DorlaLixClientState;
import com.dorlalix.client.DorlaLixEntitlementState;
import com.dorlalix.client.livekit.DorlaLixMedia;
import com.dorlalix.client.voice.VoiceClientManager;
import com.dorlalix.network.payloads.EntitlementsS2C;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.HandshakeResponseS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.RestreamStatusS2C;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.TokenResponseS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.network.payloads.VanityClaimResultS2C;
import com.dorlalix.network.payloads.ViewersS2C;
import com.dorlalix.network.payloads.VisibilityS2C;
import com.dorlalix.network.payloads.VoiceConnectS2C;

/** The client's handlers for the server's payloads. */
public final class DorlaLixClientNetworking {

    private DorlaLixClientNetworking() {}

    public static void handleHandshakeResponse(HandshakeResponseS2C payload) {
        DorlaLixClientState.onHandshakeResponse();
        // Only a server with the mod runs the relay.
        VoiceClientManager.requestConnect();
    }

    public static void handleVoiceConnectResponse(VoiceConnectS2C payload) {
        VoiceClientManager.onGrant(payload);
    }

    public static void handleEntitlements(EntitlementsS2C payload) {
        DorlaLixEntitlementState.setEntitlements(payload.tier(), payload.entitlements());
    }

    public static void handleRestreamStatus(RestreamStatusS2C payload) {
        // Restream status updates the entitlement state as well as the pending answer, unlike the
        // other result handlers.
        DorlaLixEntitlementState.setRestreamStatus(payload.status());
        DorlaLixClientState.setAnswer(payload);
    }

    public static void handleVanityClaimResult(VanityClaimResultS2C payload) {
        DorlaLixClientState.setAnswer(payload);
    }

    public static void handleTrialStatus(TrialStatusS2C payload) {
        DorlaLixClientState.setAnswer(payload);
    }

    public static void handleExtensionRequestResult(ExtensionRequestResultS2C payload) {
        DorlaLixClientState.setAnswer(payload);
    }

    public static void handleTokenResponse(TokenResponseS2C payload) {
        // url, token and error are passed as they are; onToken logs the error and does nothing
        // when url is null.
        DorlaLixMedia.onToken(payload.url(), payload.token(), payload.error());
    }

    public static void handleViewers(ViewersS2C payload) {
        DorlaLixClientState.setViewers(payload.viewerNames());
    }

    public static void handleVisibility(VisibilityS2C payload) {
        DorlaLixClientState.setStreamerVisible(payload.streamerUuid(), payload.name(), payload.visible());
    }

    public static void handleShareResponse(ShareResponseS2C payload) {
        DorlaLixClientState.setAnswer(payload);
    }

    public static void handleLicenseStatus(LicenseStatusS2C payload) {
        DorlaLixClientState.setAnswer(payload);
    }
}
