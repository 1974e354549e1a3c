// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.ContainerInput;

public final class MultiPlayerGameMode {
    public record Click(int containerId, int slot, int button, ContainerInput input) {}
    private final List<Click> clicks = new ArrayList<>();

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, LocalPlayer player) {
        clicks.add(new Click(containerId, slot, button, input));
    }

    /** Host: every container click sent, oldest first. */
    public List<Click> clicks() { return List.copyOf(clicks); }
}
