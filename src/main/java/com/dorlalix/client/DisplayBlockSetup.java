/*
 * Registers the display block's renderer and opens its settings screen on a client-side
 * right-click. The renderer offsets the pose from the block centre by distance, yaw, pitch and
 * offsets. It then draws an optional glow, an optional bezel, and the screen. The screen shows the
 * streamer's texture only when that streamer is live and a texture exists; otherwise it is black.
 */
package com.dorlalix.client;

import com.dorlalix.block.DisplayBlockEntity;
import com.dorlalix.block.DisplayBlockRegistration;
import com.dorlalix.client.render.StreamGlTexture;
import com.dorlalix.client.render.StreamTextureManager;
import com.dorlalix.client.screen.DisplayConfigScreen;
import com.dorlalix.compat.DorlaLixVersionAdapter;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Client half of the display block: its renderer, and the right-click that opens its settings. */
public final class DisplayBlockSetup {
    // Plain white, tinted per quad.
    private static final Identifier WHITE = DorlaLixVersionAdapter.INSTANCE.createId("minecraft", "textures/misc/white.png");
    // In blocks, around the screen's edge.
    private static final float BEZEL = 0.1f;
    /**
     * Glow margin in blocks on each edge, five times the bezel's.
     */
    private static final float GLOW = 0.5f;
    // The fine offsets are in sixteenths of a block.
    private static final double FINE = 1 / 16.0;

    private DisplayBlockSetup() {}

    public static void registerRenderers() {
        // The factory ignores its context and returns submit itself as the renderer.
        BlockEntityRenderers.register(DisplayBlockRegistration.DISPLAY_BLOCK_ENTITY,
                ctx -> DisplayBlockSetup::submit);
    }

    public static InteractionResult handleRightClick(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        // On the server, or on a block without a display entity, PASS lets normal interaction
        // proceed.
        if (!world.isClientSide() || !(world.getBlockEntity(hit.getBlockPos()) instanceof DisplayBlockEntity display)) {
            return InteractionResult.PASS;
        }
        Minecraft.getInstance().gui.setScreen(new DisplayConfigScreen(display));
        return InteractionResult.SUCCESS;
    }

    /** Glow, bezel and screen, back to front; the pose starts at the block's corner. */
    private static void submit(DisplayBlockEntity be, PoseStack pose, SubmitNodeCollector nodes) {
        float w = be.getDisplayWidth();
        float h = be.getDisplayHeight();
        // Opacity 0.5 gives channel 128, so alpha is 0x80000000; it is shared by the bezel and the
        // screen.
        int alpha = channel(be.getOpacity()) << 24;

        double yaw = Math.toRadians(be.getRotation());
        double pitch = Math.toRadians(be.getPitch());
        // Yaw 0 faces south (+z), positive pitch down; the half block puts the screen on the face.
        double forward = 0.5 + be.getProjectionDistance() + be.getProjectionFine() * FINE;
        double side = be.getHorizontalOffset() + be.getHorizontalFine() * FINE;
        double up = be.getVerticalOffset() + be.getVerticalFine() * FINE;
        pose.pushPose();
        // At yaw 0 and pitch 0 this is (0.5 + side, 0.5 + up, 0.5 + forward). At yaw 90 it becomes
        // (0.5 − forward, 0.5 + up, 0.5 + side).
        pose.translate(
                0.5 - Math.sin(yaw) * Math.cos(pitch) * forward + Math.cos(yaw) * side,
                0.5 - Math.sin(pitch) * forward + up,
                0.5 + Math.cos(yaw) * Math.cos(pitch) * forward + Math.sin(yaw) * side);

        if (be.isGlowEnabled()) {
            // Only the glow's alpha varies: it is white, and independent of opacity.
            int glow = channel(be.getGlowIntensity() / 100f);
            nodes.submitQuad(pose, WHITE, w + 2 * GLOW, h + 2 * GLOW, glow << 24 | 0xFFFFFF);
        }
        if (be.isShowBezel()) {
            nodes.submitQuad(pose, WHITE, w + 2 * BEZEL, h + 2 * BEZEL, alpha | bezelColor(be.getAppearance()));
        }
        StreamGlTexture video = DisplayBlockStreamingSync.isLive(be)
                ? StreamTextureManager.get(be.getStreamerUuid()) : null;
        if (video != null) {
            int c = channel(be.getBrightness());
            // Brightness tints all three channels equally, so 0.5 gives grey 0x808080 over the
            // video.
            nodes.submitQuad(pose, video.id(), w, h, alpha | c << 16 | c << 8 | c);
        } else {
            // Blank (black): no streamer, not live, or no frame yet.
            nodes.submitQuad(pose, WHITE, w, h, alpha);
        }
        // Matches pushPose, so the translation does not carry over to later renders.
        pose.popPose();
    }

    private static int bezelColor(String appearance) {
        return switch (appearance) {
            case "white" -> 0xE8E8E8;
            case "black" -> 0x000000;
            // Any other value, including the empty default, gives dark grey.
            default -> 0x2A2A2A;
        };
    }

    private static int channel(float fraction) {
        // Clamps before scaling, so 1.5 gives 255 and −0.2 gives 0.
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * 255);
    }
}
