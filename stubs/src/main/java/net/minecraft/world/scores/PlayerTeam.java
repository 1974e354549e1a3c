// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class PlayerTeam {
    private Component prefix = Component.empty(), suffix = Component.empty();

    public void setPlayerPrefix(Component prefix) { this.prefix = prefix; }
    public void setPlayerSuffix(Component suffix) { this.suffix = suffix; }

    /** The name between the team's prefix and suffix; without a team, a copy of the name. */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        if (team == null) return name.copy();
        return Component.empty().append(team.prefix.copy()).append(name.copy()).append(team.suffix.copy());
    }
}
