// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public final class ClientPacketListener {
    private final List<String> sent = new ArrayList<>();

    public void sendCommand(String command) { sent.add(command); }

    /** Host: every command sent, oldest first. */
    public List<String> sentCommands() { return List.copyOf(sent); }
}
