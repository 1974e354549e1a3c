// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.multiplayer;

import net.minecraft.world.scores.Scoreboard;

public final class ClientLevel {
    private final Scoreboard scoreboard;

    public ClientLevel(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    public Scoreboard getScoreboard() { return scoreboard; }
}
