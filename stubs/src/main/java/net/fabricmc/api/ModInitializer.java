// Stand-in for Fabric's ModInitializer: the "main" entrypoint.
package net.fabricmc.api;

/** Runs once when the game starts, on client and server. */
public interface ModInitializer {
    void onInitialize();
}
