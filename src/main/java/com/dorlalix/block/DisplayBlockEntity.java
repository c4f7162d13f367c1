/*
 * Holds the settings of one display block for the renderer and the config screen. applySettings
 * copies the bulk payload's fifteen values, and three setters cover the bezel, the glow, and the
 * appearance and streamer. saveAdditional writes every field to the tag and loadAdditional reads
 * each back, so that tag fully describes the display. The streamer is the one optional entry: it
 * is written only when set, and read back as null when absent.
 */
package com.dorlalix.block;

import com.dorlalix.network.payloads.DisplaySettingsC2S;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything the five display payloads set for one display block. Saved with the world, and the
 * same tag carries it to clients, so every field is written by {@link #saveAdditional}.
 */
public class DisplayBlockEntity extends BlockEntity {
    /**
     * Width and height in blocks; the renderer uses them directly as the screen quad's size, so
     * the default is 3 by 2 blocks.
     */
    private int displayWidth = 3;
    private int displayHeight = 2;
    /**
     * Fractions from 0 to 1, stored as given; the renderer clamps them before turning them into
     * colour channels.
     */
    private float brightness = 1f;
    private float opacity = 1f;
    /**
     * Degrees; the renderer converts rotation and pitch with Math.toRadians.
     */
    private int rotation;
    private int pitch;
    /**
     * Whole-block offsets; each fine field below adds sixteenths of a block to its matching coarse
     * value.
     */
    private int projectionDistance;
    private int horizontalOffset;
    private int verticalOffset;
    private int projectionFine;
    private int horizontalFine;
    private int verticalFine;
    private String audioMode = "PROXIMITY";
    private boolean autoConnect;
    private boolean autoCrop = true;
    private boolean showBezel = true;
    private boolean glowEnabled;
    /**
     * A percentage: the renderer divides it by 100, so the default 50 gives a glow alpha of 128.
     */
    private int glowIntensity = 50;
    /** Empty means the default look. */
    private String appearance = "";
    /**
     * Null means no streamer is assigned, and the renderer then shows a blank screen.
     */
    private UUID streamerUuid;

    public DisplayBlockEntity(BlockPos pos, BlockState state) {
        super(DisplayBlockRegistration.DISPLAY_BLOCK_ENTITY, pos, state);
    }

    /**
     * Copies values without range checks. Bezel, glow, appearance and streamer are left untouched,
     * because they have their own setters.
     */
    public void applySettings(DisplaySettingsC2S s) {
        displayWidth = s.displayWidth();
        displayHeight = s.displayHeight();
        brightness = s.brightness();
        opacity = s.opacity();
        rotation = s.rotation();
        pitch = s.pitch();
        projectionDistance = s.projectionDistance();
        horizontalOffset = s.horizontalOffset();
        verticalOffset = s.verticalOffset();
        projectionFine = s.projectionFine();
        horizontalFine = s.horizontalFine();
        verticalFine = s.verticalFine();
        audioMode = s.audioMode();
        autoConnect = s.autoConnect();
        autoCrop = s.autoCrop();
    }

    public void setShowBezel(boolean showBezel) {
        this.showBezel = showBezel;
    }

    public void setGlow(boolean enabled, int intensity) {
        this.glowEnabled = enabled;
        this.glowIntensity = intensity;
    }

    /**
     * Mapping null to "" keeps a string for putString in saveAdditional and for the renderer's
     * switch, which would throw on null.
     */
    public void setAppearance(String appearance) {
        this.appearance = appearance != null ? appearance : "";
    }

    public void setStreamerUuid(UUID streamerUuid) {
        this.streamerUuid = streamerUuid;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        tag.putInt("DisplayWidth", displayWidth);
        tag.putInt("DisplayHeight", displayHeight);
        tag.putFloat("Brightness", brightness);
        tag.putFloat("Opacity", opacity);
        tag.putInt("Rotation", rotation);
        tag.putInt("Pitch", pitch);
        tag.putInt("ProjectionDistance", projectionDistance);
        tag.putInt("HorizontalOffset", horizontalOffset);
        tag.putInt("VerticalOffset", verticalOffset);
        tag.putInt("ProjectionFine", projectionFine);
        tag.putInt("HorizontalFine", horizontalFine);
        tag.putInt("VerticalFine", verticalFine);
        tag.putString("AudioMode", audioMode);
        tag.putBoolean("AutoConnect", autoConnect);
        tag.putBoolean("AutoCrop", autoCrop);
        tag.putBoolean("ShowBezel", showBezel);
        tag.putBoolean("GlowEnabled", glowEnabled);
        tag.putInt("GlowIntensity", glowIntensity);
        tag.putString("Appearance", appearance);
        // The UUID is stored in its string form, and only when present, so that loadAdditional can
        // detect its absence with contains.
        if (streamerUuid != null) tag.putString("StreamerUuid", streamerUuid.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        // Reads back exactly the keys saveAdditional writes, with the same names and types.
        displayWidth = tag.getInt("DisplayWidth");
        displayHeight = tag.getInt("DisplayHeight");
        brightness = tag.getFloat("Brightness");
        opacity = tag.getFloat("Opacity");
        rotation = tag.getInt("Rotation");
        pitch = tag.getInt("Pitch");
        projectionDistance = tag.getInt("ProjectionDistance");
        horizontalOffset = tag.getInt("HorizontalOffset");
        verticalOffset = tag.getInt("VerticalOffset");
        projectionFine = tag.getInt("ProjectionFine");
        horizontalFine = tag.getInt("HorizontalFine");
        verticalFine = tag.getInt("VerticalFine");
        audioMode = tag.getString("AudioMode");
        autoConnect = tag.getBoolean("AutoConnect");
        autoCrop = tag.getBoolean("AutoCrop");
        showBezel = tag.getBoolean("ShowBezel");
        glowEnabled = tag.getBoolean("GlowEnabled");
        glowIntensity = tag.getInt("GlowIntensity");
        appearance = tag.getString("Appearance");
        // The tag is the whole state: a missing streamer means the display was cleared.
        streamerUuid = tag.contains("StreamerUuid") ? UUID.fromString(tag.getString("StreamerUuid")) : null;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPitch() {
        return pitch;
    }

    public int getProjectionDistance() {
        return projectionDistance;
    }

    public int getHorizontalOffset() {
        return horizontalOffset;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    public int getProjectionFine() {
        return projectionFine;
    }

    public int getHorizontalFine() {
        return horizontalFine;
    }

    public int getVerticalFine() {
        return verticalFine;
    }

    public String getAudioMode() {
        return audioMode;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isAutoCrop() {
        return autoCrop;
    }

    public boolean isShowBezel() {
        return showBezel;
    }

    public boolean isGlowEnabled() {
        return glowEnabled;
    }

    public int getGlowIntensity() {
        return glowIntensity;
    }

    public String getAppearance() {
        return appearance;
    }

    public UUID getStreamerUuid() {
        return streamerUuid;
    }
}
