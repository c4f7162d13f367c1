package com.dorlalix.client.screen;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Generic device-picker list. Reused for microphone and speaker
 * selection: it shows a centered list of device names, the currently chosen
 * entry marked with a checkmark, and one button per device plus a "Back"
 * button that returns to the caller.
 *
 * <p>Selecting a device hands its id to the supplied {@link Consumer} and
 * closes back to the parent.
 */
public class VoiceDeviceSelectScreen extends DorlaLixScreen {

    private final Screen parent;
    private final String[] names;
    private final String[] ids;
    private final String currentId;
    private final Consumer<String> onSelect;

    public VoiceDeviceSelectScreen(Screen parent, Component title,
                                   String[] names, String[] ids, String currentId,
                                   Consumer<String> onSelect) {
        super(title);
        this.parent = parent;
        this.names = names;
        this.ids = ids;
        // currentId is stored non-null; a null current device simply marks no entry.
        this.currentId = currentId == null ? "" : currentId;
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        int w = 280;
        int x = this.width / 2 - w / 2;
        int btnH = 20;
        int spacing = 24;

        // With no devices, one row is still reserved, keeping the Back button near the centre. For
        // 3 devices totalH = 3 × 24 + 20 + 8 = 100.
        int rows = Math.max(1, this.names.length);
        int totalH = rows * spacing + btnH + 8;
        // Never above y = 40, so the list stays below the title at y = 20.
        int y = Math.max(40, this.height / 2 - totalH / 2);

        for (int i = 0; i < this.names.length; i++) {
            // ids must be at least as long as names, with no null entries, since equals is called
            // on each id.
            final String id = this.ids[i];
            boolean selected = id.equals(this.currentId);
            String label = (selected ? "\u2714 " : "") + this.names[i];
            this.addRenderableWidget(Button.builder(Component.literal(label), btn -> {
                        // The id is handed over before returning. The parent's init then re-reads
                        // config for the new device.
                        this.onSelect.accept(id);
                        this.minecraft.gui.setScreen(this.parent);
                    }).bounds(x, y, w, btnH).build());
            y += spacing;
        }

        this.addRenderableWidget(Button.builder(Component.literal("Back"),
                        btn -> this.minecraft.gui.setScreen(this.parent))
                .bounds(x, y + 4, w, btnH).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 20, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
