package com.dorlalix.client.screen;

import com.dorlalix.client.config.DorlaLixClientConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/**
 * Per-player volume screen. Lists every player in the tab list with a
 * [0,2]-scaled slider sourced from
 * {@link com.dorlalix.client.config.DorlaLixClientConfig#getVoicePlayerVolume
 * getVoicePlayerVolume}; dragging calls
 * {@link com.dorlalix.client.config.DorlaLixClientConfig#setVoicePlayerVolume
 * setVoicePlayerVolume}.
 *
 * <p>Player ids are resolved reflectively off the online-player list, trying
 * both an {@code id()} and a {@code getId()} accessor; entries whose id cannot
 * be read are simply omitted.
 */
public class VoicePlayerVolumeScreen extends DorlaLixScreen {

    /** A resolved tab-list entry: display name + stable player id. */
    private record Entry(UUID id, String name, boolean self) {}

    private static final int ROW_HEIGHT = 24;
    private static final int LIST_TOP = 40;

    /** Space reserved at the bottom for the scroll hint and the Done button. */
    private static final int BOTTOM_RESERVED = 36;

    /** Slider width, centered on screen. */
    private static final int LIST_WIDTH = 300;

    private final Screen parent;
    private final List<Entry> entries = new ArrayList<>();

    /** First visible entry index; wheel scrolling moves this. */
    private int scrollOffset = 0;
    /** Rows currently drawn. */
    private int visibleRows = 8;

    public VoicePlayerVolumeScreen(Screen parent) {
        super(Component.literal("Player Volumes"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        collectPlayers();
        // Fit as many rows as the current height allows; scroll beyond.
        this.visibleRows = Math.max(1, (this.height - LIST_TOP - BOTTOM_RESERVED) / ROW_HEIGHT);
        // Clamp the saved offset when players have left or the window grew, so the window never
        // starts past the last full page.
        int maxOffset = Math.max(0, this.entries.size() - this.visibleRows);
        if (this.scrollOffset > maxOffset) {
            this.scrollOffset = maxOffset;
        }

        int x = this.width / 2 - LIST_WIDTH / 2;
        int y = LIST_TOP;
        int end = Math.min(this.entries.size(), this.scrollOffset + this.visibleRows);
        for (int i = this.scrollOffset; i < end; i++) {
            Entry e = this.entries.get(i);
            String label = e.name() + (e.self() ? " (you)" : "");
            this.addRenderableWidget(new PlayerVolumeSlider(x, y, LIST_WIDTH,
                    DorlaLixClientConfig.getVoicePlayerVolume(e.id()), label,
                    v -> DorlaLixClientConfig.setVoicePlayerVolume(e.id(), (float) v)));
            y += ROW_HEIGHT;
        }

        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                        b -> this.minecraft.gui.setScreen(this.parent))
                .bounds(this.width / 2 - 100, this.height - 28, 200, 20).build());
    }

    /**
     * Best-effort enumeration of the tab list. ONLY entries that yield a UUID
     * survive — unreadable ones are omitted rather than invented.
     */
    private void collectPlayers() {
        this.entries.clear();
        // Without a connection the list stays empty and rendering shows "No players online."
        if (this.minecraft == null || this.minecraft.getConnection() == null) {
            return;
        }
        // selfId is null when there is no local player; equals(null) is false, so no entry is
        // marked as self.
        UUID selfId = this.minecraft.player != null ? this.minecraft.player.getUUID() : null;
        for (PlayerInfo info : this.minecraft.getConnection().getOnlinePlayers()) {
            Object profile = info.getProfile();
            UUID id = profileId(profile);
            if (id == null) {
                continue; // unreadable entry — never guess an id
            }
            String name = profileName(profile);
            if (name == null || name.isBlank()) {
                // Fallback name: the first 8 characters of the UUID string, its first hex group.
                name = id.toString().substring(0, 8);
            }
            this.entries.add(new Entry(id, name, id.equals(selfId)));
        }
        // Readable ordering: self first, then alphabetical.
        this.entries.sort(Comparator.<Entry, Boolean>comparing(e -> !e.self())
                .thenComparing(e -> e.name().toLowerCase(Locale.ROOT)));
    }

    /** Reflectively read a profile id ({@code id()} or {@code getId()}). */
    private static UUID profileId(Object profile) {
        Object v = invokeFirst(profile, "id", "getId");
        // A method that exists but returns something other than a UUID counts as unreadable.
        return v instanceof UUID u ? u : null;
    }

    /** Reflectively read a profile name ({@code name()} or {@code getName()}). */
    private static String profileName(Object profile) {
        Object v = invokeFirst(profile, "name", "getName");
        return v instanceof String s ? s : null;
    }

    /** Invoke the first zero-arg method among {@code names} that exists here. */
    private static Object invokeFirst(Object target, String... names) {
        for (String name : names) {
            try {
                // getMethod sees only public methods. A missing method, access failure or
                // exception thrown inside the method falls through to the next name. target must
                // be non-null.
                return target.getClass().getMethod(name).invoke(target);
            } catch (ReflectiveOperationException ignored) {
                // try the next name
            }
        }
        // null when no name matched, which callers treat as unreadable.
        return null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll, the event is left to the default handling.
        if (this.entries.size() <= this.visibleRows || scrollY == 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        int maxOffset = this.entries.size() - this.visibleRows;
        // scrollY > 0 is a scroll-up — show earlier entries.
        int next = this.scrollOffset - (int) Math.signum(scrollY);
        next = Math.max(0, Math.min(maxOffset, next));
        if (next != this.scrollOffset) {
            this.scrollOffset = next;
            this.rebuildWidgets(); // lay out the new window of sliders
        }
        // The event is consumed even at either end of the list.
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 16, 0xFFFFFFFF);
        if (this.entries.isEmpty()) {
            graphics.centeredText(this.font, Component.literal("No players online."),
                    this.width / 2, this.height / 2, 0xFFAAAAAA);
        } else if (this.entries.size() > this.visibleRows) {
            graphics.centeredText(this.font, Component.literal(
                            "Scroll for more \u2014 " + this.entries.size() + " players"),
                    this.width / 2, this.height - 36, 0xFF888888);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }


    /**
     * Slider mapping [0,1] onto a [0,2] volume (slider 0.5 = volume 1.0).
     */
    private static final class PlayerVolumeSlider extends AbstractSliderButton {

        private final String name;
        private final DoubleConsumer onApply;

        PlayerVolumeSlider(int x, int y, int width, double current, String name,
                           DoubleConsumer onApply) {
            // current is the [0,2]-space volume; store half for the slider value.
            super(x, y, width, 20, Component.empty(), Math.max(0, Math.min(1, current / 2)));
            this.name = name;
            this.onApply = onApply;
            this.updateMessage();
        }

        private int pct() {
            // Slider 0.4 shows as 80%; 0.5 shows as 100%.
            return (int) Math.round(this.value * 200);
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(this.name + ": " + pct() + "%"));
        }

        @Override
        protected void applyValue() {
            // Back to volume space: slider 0.4 stores 0.8.
            this.onApply.accept(this.value * 2.0);
        }
    }
}
