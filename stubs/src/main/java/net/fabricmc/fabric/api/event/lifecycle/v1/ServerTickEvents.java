// Stand-in for Fabric API's ServerTickEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Server tick events. */
public final class ServerTickEvents {
    /**
     * Only end-of-tick exists in this stub; Fabric API also has start-of-tick and per-world tick
     * events.
     */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (EndTick l : listeners) l.onEndTick(server);
    });

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
