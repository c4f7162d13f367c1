/*
 * Draws a streaming player's latest video frame as a quad on the player's render layer, above or
 * beside them as configured. Players with no texture yet, or farther away than the configured
 * range, are skipped. The board's width is fixed and its height follows the frame's aspect ratio.
 */
package com.dorlalix.client.render;

import com.dorlalix.client.config.DorlaLixClientConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** A streaming player's video on a board above or beside them, as configured. */
public class WebcamBillboardFeature extends RenderLayer<AvatarRenderState, PlayerModel> {
    // In blocks; the pose's origin is at the player's feet.
    private static final float WIDTH = 1.6f;
    private static final double ABOVE_Y = 2.4;
    private static final double BESIDE_X = 1.3;
    private static final double BESIDE_Y = 1.0;

    public WebcamBillboardFeature(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodes, int packedLight,
                       AvatarRenderState state, float yRot, float xRot) {
        StreamGlTexture texture = StreamTextureManager.get(state.uuid);
        if (texture == null) return;
        // -1 is unlimited: the server's range is then the only bound.
        int range = DorlaLixClientConfig.getProximityRange();
        // The squared distance is compared with the squared range to avoid a square root, so a
        // range of 32 checks against 1024. The cast to double keeps a large range from overflowing
        // int.
        if (range != -1 && state.distanceToCameraSq > (double) range * range) return;
        // A 1.6-block-wide board with aspect 0.75 is 1.2 blocks tall.
        float height = WIDTH * texture.aspect();
        // The push and pop pair keeps this translation from shifting the other layers drawn with
        // the same pose stack.
        poseStack.pushPose();
        if (DorlaLixClientConfig.getWebcamPosition() == DorlaLixClientConfig.WebcamPosition.ABOVE) {
            poseStack.translate(0, ABOVE_Y, 0);
        } else {
            poseStack.translate(BESIDE_X, BESIDE_Y, 0);
        }
        nodes.submitQuad(poseStack, texture.id(), WIDTH, height, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
