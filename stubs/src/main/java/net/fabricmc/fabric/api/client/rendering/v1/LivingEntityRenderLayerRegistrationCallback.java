// Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: add layers to entity renderers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;

/** Fired once per living entity renderer when renderers are created. */
public interface LivingEntityRenderLayerRegistrationCallback {
    /**
     * Registering another listener from inside a listener throws ConcurrentModificationException
     * here, while Fabric iterates a snapshot array.
     */
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = new Event<>(listeners -> (type, renderer, helper, context) -> {
        for (LivingEntityRenderLayerRegistrationCallback l : listeners) l.registerRenderers(type, renderer, helper, context);
    });

    void registerRenderers(EntityType<?> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
                           RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

    interface RegistrationHelper {
        void register(RenderLayer<?, ?> layer);
    }
}
