// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public interface Disconnect { void onPlayDisconnect(Minecraft client); }
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    private ClientPlayConnectionEvents() {}
}
