/*
 * Sets up the mod's play-phase networking on Fabric in two steps that register() runs in a fixed
 * order. First it binds each payload type's identifier to its codec: twenty client-to-server types
 * in the serverbound registry and twelve server-to-client types in the clientbound registry. Then
 * it attaches one global server receiver to each of the twenty client-to-server types. Each
 * receiver passes the decoded payload and the sending player into a static handler on
 * DorlaLixNetworking. The class keeps no state of its own, so everything it sets up lives in
 * Fabric's global registries.
 */
package com.dorlalix.loader.fabric;

import com.dorlalix.network.DorlaLixNetworking;
import com.dorlalix.network.payloads.DisplayAppearanceC2S;
import com.dorlalix.network.payloads.DisplayBezelC2S;
import com.dorlalix.network.payloads.DisplayGlowC2S;
import com.dorlalix.network.payloads.DisplaySettingsC2S;
import com.dorlalix.network.payloads.DisplayStreamingC2S;
import com.dorlalix.network.payloads.EntitlementsS2C;
import com.dorlalix.network.payloads.ExtensionRequestC2S;
import com.dorlalix.network.payloads.ExtensionRequestResultS2C;
import com.dorlalix.network.payloads.HandshakeC2S;
import com.dorlalix.network.payloads.HandshakeResponseS2C;
import com.dorlalix.network.payloads.LicenseStatusS2C;
import com.dorlalix.network.payloads.RequestShareC2S;
import com.dorlalix.network.payloads.RequestTokenC2S;
import com.dorlalix.network.payloads.RestreamC2S;
import com.dorlalix.network.payloads.RestreamStatusS2C;
import com.dorlalix.network.payloads.RevokeShareC2S;
import com.dorlalix.network.payloads.ShaderTelemetryC2S;
import com.dorlalix.network.payloads.ShareResponseS2C;
import com.dorlalix.network.payloads.StreamUpdateC2S;
import com.dorlalix.network.payloads.SupportClickC2S;
import com.dorlalix.network.payloads.SupportCloseC2S;
import com.dorlalix.network.payloads.TermsAcceptanceC2S;
import com.dorlalix.network.payloads.TokenResponseS2C;
import com.dorlalix.network.payloads.TrialStatusS2C;
import com.dorlalix.network.payloads.VanityClaimC2S;
import com.dorlalix.network.payloads.VanityClaimResultS2C;
import com.dorlalix.network.payloads.VanityInterestC2S;
import com.dorlalix.network.payloads.ViewersS2C;
import com.dorlalix.network.payloads.VisibilityS2C;
import com.dorlalix.network.payloads.VoiceConnectC2S;
import com.dorlalix.network.payloads.VoiceConnectS2C;
import com.dorlalix.network.payloads.YoutubeInterestC2S;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Registers the DorlaLix custom-payload channels with Fabric's networking API and wires each
 * serverbound packet into {@link DorlaLixNetworking}'s shared handlers.
 */
public final class FabricNetworkRegistration {
    /**
     * The private constructor stops instances from being made, because the class only holds static
     * setup methods.
     */
    private FabricNetworkRegistration() {}

    /**
     * Payload types must be registered before their receivers, because Fabric resolves a
     * receiver's type against the payload registry when the receiver is attached. Reversing these
     * two calls would break every registerGlobalReceiver call. All registrations are global, so
     * this is meant to run once during mod initialization.
     */
    public static void register() {
        registerPayloads();
        registerServerReceivers();
    }

    /**
     * Each register call pairs a type's identifier with the codec that writes and reads its
     * fields. Both sides of the connection decode by that identifier, so a type missing from the
     * matching registry cannot be sent or received. The direction decides the registry: a C2S
     * payload goes only in the serverbound one and an S2C payload only in the clientbound one.
     */
    private static void registerPayloads() {
        // Registering in the serverbound play registry makes the type valid only for packets sent
        // from client to server during the play phase. Each of the twenty types registered here
        // must also get a receiver in registerServerReceivers, otherwise it would decode but reach
        // no handler.
        var serverbound = PayloadTypeRegistry.serverboundPlay();
        serverbound.register(HandshakeC2S.TYPE, HandshakeC2S.CODEC);
        serverbound.register(RequestTokenC2S.TYPE, RequestTokenC2S.CODEC);
        serverbound.register(StreamUpdateC2S.TYPE, StreamUpdateC2S.CODEC);
        serverbound.register(SupportClickC2S.TYPE, SupportClickC2S.CODEC);
        serverbound.register(SupportCloseC2S.TYPE, SupportCloseC2S.CODEC);
        serverbound.register(DisplayAppearanceC2S.TYPE, DisplayAppearanceC2S.CODEC);
        serverbound.register(DisplayStreamingC2S.TYPE, DisplayStreamingC2S.CODEC);
        serverbound.register(DisplaySettingsC2S.TYPE, DisplaySettingsC2S.CODEC);
        serverbound.register(DisplayBezelC2S.TYPE, DisplayBezelC2S.CODEC);
        serverbound.register(DisplayGlowC2S.TYPE, DisplayGlowC2S.CODEC);
        serverbound.register(RequestShareC2S.TYPE, RequestShareC2S.CODEC);
        serverbound.register(TermsAcceptanceC2S.TYPE, TermsAcceptanceC2S.CODEC);
        serverbound.register(RevokeShareC2S.TYPE, RevokeShareC2S.CODEC);
        serverbound.register(RestreamC2S.TYPE, RestreamC2S.CODEC);
        serverbound.register(YoutubeInterestC2S.TYPE, YoutubeInterestC2S.CODEC);
        serverbound.register(VanityClaimC2S.TYPE, VanityClaimC2S.CODEC);
        serverbound.register(VanityInterestC2S.TYPE, VanityInterestC2S.CODEC);
        serverbound.register(VoiceConnectC2S.TYPE, VoiceConnectC2S.CODEC);
        serverbound.register(ExtensionRequestC2S.TYPE, ExtensionRequestC2S.CODEC);
        // The serverbound list and the receiver list below cover the same twenty types, though in
        // a different order. When adding a new client-to-server payload, both lists need an entry.
        serverbound.register(ShaderTelemetryC2S.TYPE, ShaderTelemetryC2S.CODEC);

        // These twelve server-to-client types get no receiver in this class. They are registered
        // so the server can encode them when it sends responses, status updates and viewer data to
        // a client.
        var clientbound = PayloadTypeRegistry.clientboundPlay();
        clientbound.register(HandshakeResponseS2C.TYPE, HandshakeResponseS2C.CODEC);
        clientbound.register(TokenResponseS2C.TYPE, TokenResponseS2C.CODEC);
        clientbound.register(VisibilityS2C.TYPE, VisibilityS2C.CODEC);
        clientbound.register(ViewersS2C.TYPE, ViewersS2C.CODEC);
        clientbound.register(LicenseStatusS2C.TYPE, LicenseStatusS2C.CODEC);
        clientbound.register(ShareResponseS2C.TYPE, ShareResponseS2C.CODEC);
        clientbound.register(EntitlementsS2C.TYPE, EntitlementsS2C.CODEC);
        clientbound.register(RestreamStatusS2C.TYPE, RestreamStatusS2C.CODEC);
        clientbound.register(VanityClaimResultS2C.TYPE, VanityClaimResultS2C.CODEC);
        clientbound.register(VoiceConnectS2C.TYPE, VoiceConnectS2C.CODEC);
        clientbound.register(ExtensionRequestResultS2C.TYPE, ExtensionRequestResultS2C.CODEC);
        // This is the last clientbound type. A new server-to-client payload only needs a line here
        // on the server side, with no matching receiver.
        clientbound.register(TrialStatusS2C.TYPE, TrialStatusS2C.CODEC);
    }

    /**
     * Every receiver forwards only the decoded payload and the sending player to the shared
     * handler in DorlaLixNetworking. This keeps the handlers free of Fabric types, and no other
     * part of the context reaches them. Each type has exactly one global receiver, so the order of
     * these calls does not matter. Play-phase receivers run on the server thread, so a handler can
     * touch game state directly but should not block.
     */
    private static void registerServerReceivers() {
        // context.player() is the server-side player whose connection carried the packet. The
        // handlers use it as the only identity of the sender, because nothing else from the
        // context is passed on.
        ServerPlayNetworking.registerGlobalReceiver(VoiceConnectC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleVoiceConnect(payload, context.player()));
        // The handshake has its own receiver like any other type. Because each lambda dispatches
        // on its own, no code here makes other packets wait until a handshake has arrived.
        ServerPlayNetworking.registerGlobalReceiver(HandshakeC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleHandshake(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RestreamC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleRestream(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RequestShareC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleRequestShare(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RevokeShareC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleRevokeShare(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(RequestTokenC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleRequestToken(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(StreamUpdateC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleStreamUpdate(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(TermsAcceptanceC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleTermsAcceptance(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(YoutubeInterestC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleYoutubeInterest(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(VanityClaimC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleVanityClaim(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(VanityInterestC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleVanityInterest(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SupportClickC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleSupportClick(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SupportCloseC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleSupportClose(payload, context.player()));
        // The five display receivers follow the same pattern, each mapped to its own handler.
        // Appearance, streaming, settings, bezel and glow updates are therefore handled separately
        // rather than merged into one packet.
        ServerPlayNetworking.registerGlobalReceiver(DisplayAppearanceC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleDisplayAppearance(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayStreamingC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleDisplayStreaming(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplaySettingsC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleDisplaySettings(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayBezelC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleDisplayBezel(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(DisplayGlowC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleDisplayGlow(payload, context.player()));
        // ExtensionRequestC2S has a clientbound counterpart, ExtensionRequestResultS2C, registered
        // above. Sending that result back is left to the handler, because this lambda returns
        // nothing to the client.
        ServerPlayNetworking.registerGlobalReceiver(ExtensionRequestC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleExtensionRequest(payload, context.player()));
        // This is the final receiver and the twentieth one, matching the twenty serverbound
        // registrations one to one. A C2S type added to registerPayloads without a line here would
        // have no receiver.
        ServerPlayNetworking.registerGlobalReceiver(ShaderTelemetryC2S.TYPE,
                (payload, context) -> DorlaLixNetworking.handleShaderTelemetry(payload, context.player()));
    }
}
