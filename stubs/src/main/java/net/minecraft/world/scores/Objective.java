// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public final class Objective {
    private final String name;
    private final Component displayName;

    Objective(String name, Component displayName) { this.name = name; this.displayName = displayName; }

    public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
}
