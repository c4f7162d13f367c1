// Stand-in for Fabric's ClientModInitializer: the "client" entrypoint.
package net.fabricmc.api;

/** Runs once when the client starts, after every main entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}
