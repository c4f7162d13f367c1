/*
 * Connects each server-to-client payload type to its handler in DorlaLixClientNetworking through
 * Fabric's global client receivers, which apply to every connection rather than to a single one.
 * register() has to run before the server sends any of these payloads, since Fabric only hands a
 * payload to a receiver registered for its type. Twelve types are covered, in two groups of six
 * that differ only in how the handler is invoked.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.client.network.DorlaLixClientNetworking;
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

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Registers all DorlaLix S2C (server-to-client) payload receivers via Fabric's
 *  global client networking event. */
public final class FabricClientNetworkRegistration {

    private FabricClientNetworkRegistration() {}

    public static void register() {
        // The first six handlers are not run inside the receiver: ctx.client().execute passes each
        // one to the client as a task, so it runs on the client's executor and not at the moment
        // the receiver fires.
        ClientPlayNetworking.registerGlobalReceiver(VoiceConnectS2C.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> DorlaLixClientNetworking.handleVoiceConnectResponse(payload)));

        ClientPlayNetworking.registerGlobalReceiver(EntitlementsS2C.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> DorlaLixClientNetworking.handleEntitlements(payload)));

        ClientPlayNetworking.registerGlobalReceiver(RestreamStatusS2C.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> DorlaLixClientNetworking.handleRestreamStatus(payload)));

        ClientPlayNetworking.registerGlobalReceiver(VanityClaimResultS2C.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> DorlaLixClientNetworking.handleVanityClaimResult(payload)));

        ClientPlayNetworking.registerGlobalReceiver(TrialStatusS2C.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> DorlaLixClientNetworking.handleTrialStatus(payload)));

        ClientPlayNetworking.registerGlobalReceiver(ExtensionRequestResultS2C.TYPE, (payload, ctx) ->
            ctx.client().execute(() -> DorlaLixClientNetworking.handleExtensionRequestResult(payload)));

        // From here on, handlers are called directly inside the receiver, on whatever thread
        // Fabric uses for it, with no hand-off to the client executor. Moving a handler between
        // the two groups can change when its code runs and on which thread.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponseS2C.TYPE, (payload, ctx) ->
            DorlaLixClientNetworking.handleHandshakeResponse(payload));

        ClientPlayNetworking.registerGlobalReceiver(TokenResponseS2C.TYPE, (payload, ctx) ->
            DorlaLixClientNetworking.handleTokenResponse(payload));

        ClientPlayNetworking.registerGlobalReceiver(ViewersS2C.TYPE, (payload, ctx) ->
            DorlaLixClientNetworking.handleViewers(payload));

        ClientPlayNetworking.registerGlobalReceiver(VisibilityS2C.TYPE, (payload, ctx) ->
            DorlaLixClientNetworking.handleVisibility(payload));

        ClientPlayNetworking.registerGlobalReceiver(ShareResponseS2C.TYPE, (payload, ctx) ->
            DorlaLixClientNetworking.handleShareResponse(payload));

        // Last receiver. A new S2C payload needs its own registration here, placed in the group
        // that matches whether its handler has to be passed to the client executor.
        ClientPlayNetworking.registerGlobalReceiver(LicenseStatusS2C.TYPE, (payload, ctx) ->
            DorlaLixClientNetworking.handleLicenseStatus(payload));
    }
}
