// Stand-in (stubs/minecraft) for Fabric's "client" entry point.
package net.fabricmc.api;

public interface ClientModInitializer {

    void onInitializeClient();
}
