package net.fabricmc.api;

/** Stand-in for Fabric's ClientModInitializer: client entry point of a mod. */
public interface ClientModInitializer {
    void onInitializeClient();
}
