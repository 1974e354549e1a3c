// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.multiplayer;

public final class ServerData {
    public final String name;
    public final String ip;

    public ServerData(String name, String ip) { this.name = name; this.ip = ip; }
}
