// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** One score line; owners starting with # are hidden. */
public record PlayerScoreEntry(String owner, int value, Component display) {
    public boolean isHidden() { return owner.startsWith("#"); }
}
