package com.dorlalix.client;

import com.dorlalix.client.render.WebcamBillboardFeature;
import com.dorlalix.client.update.UpdateState;
import com.dorlalix.client.update.UpdateToastNotifier;
import com.dorlalix.compat.DorlaLixVersionAdapter;
import com.dorlalix.loader.fabric.FabricClientNetworkRegistration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * Fabric-specific client-side entrypoint. Delegates to shared DorlaLixClient logic.
 */
public class DorlaLixFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Shared init runs before any callback below is registered, so the client config is loaded
        // before the first tick reads it.
        DorlaLixClient.clientInit();

        // Register client-bound loader-specific payload receivers.
        FabricClientNetworkRegistration.register();

        // Register keybinding
        KeyMappingHelper.registerKeyMapping(DorlaLixKeyBindings.OPEN_MENU_KEY);
        KeyMappingHelper.registerKeyMapping(DorlaLixKeyBindings.TOGGLE_MIC_KEY);

        // Right-click handling for display blocks.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
                DisplayBlockSetup.handleRightClick(player, world, hand, hitResult));

        // HUD render events.
        // Poll runs first so textures update before rendering draws them.
        // Overlays run last so they draw on top.
        HudElementRegistry.addFirst(
                DorlaLixVersionAdapter.INSTANCE.createId("dorlalix", "poll_video"),
                DorlaLixClient::pollVideoLayer);
        // Added last so the overlays draw above every other HUD element.
        HudElementRegistry.addLast(
                DorlaLixVersionAdapter.INSTANCE.createId("dorlalix", "hud_overlays"),
                DorlaLixClient::renderOverlaysLayer);

        // Client tick event
        ClientTickEvents.END_CLIENT_TICK.register(DorlaLixClient::onClientTick);

        // Client disconnect event — clean up all state
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                DorlaLixClient.onClientDisconnect());

        // Client join event — announce the mod; the update notice is once per join
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            DorlaLixClientState.sendHandshake(client.level != null ? client.level.getGameTime() : 0);
            UpdateState.resetForNewJoin();
            UpdateToastNotifier.showChatLineIfOutdated();
        });

        // Register webcam billboard feature for all player render types
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // Only player (avatar) renderers get the feature.
                    if (entityRenderer instanceof AvatarRenderer) {
                        // The generic arguments are erased, so this cast is not checked at runtime
                        // beyond the raw type.
                        @SuppressWarnings("unchecked")
                        var playerRenderer = (RenderLayerParent<AvatarRenderState, PlayerModel>) entityRenderer;
                        // The callback fires per entity renderer, so each player renderer gets its
                        // own feature instance.
                        registrationHelper.register(new WebcamBillboardFeature(playerRenderer));
                    }
                }
        );
    }
}
