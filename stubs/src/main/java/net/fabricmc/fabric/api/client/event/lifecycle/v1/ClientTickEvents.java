// Stand-in for Fabric API's ClientTickEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Client tick events. */
public final class ClientTickEvents {
    /**
     * Adding a listener mid-tick throws, unlike Fabric.
     */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (EndTick l : listeners) l.onEndTick(client);
    });

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
