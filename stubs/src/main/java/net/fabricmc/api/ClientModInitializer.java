// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
