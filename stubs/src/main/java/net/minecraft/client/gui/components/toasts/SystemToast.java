// Stand-in for Minecraft's SystemToast: a titled text toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/** A system message toast. */
public final class SystemToast {
    private SystemToast() {}

    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        manager.show(title.getString() + (message == null ? "" : " — " + message.getString()));
    }

    public static final class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }
}
