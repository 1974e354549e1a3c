// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Holds displayed objectives, score entries per objective in insertion order, and owner teams in
 * maps the host fills. addObjective accepts a repeated name, unlike Minecraft, which throws.
 */
public final class Scoreboard {
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }
    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return List.copyOf(scores.getOrDefault(objective, Map.of()).values());
    }
    public PlayerTeam getPlayersTeam(String owner) { return teams.get(owner); }

    /** Host: the server's scoreboard packets. */
    public Objective addObjective(String name, Component displayName) {
        Objective objective = new Objective(name, displayName);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }
    public void setDisplayObjective(DisplaySlot slot, Objective objective) { displayed.put(slot, objective); }
    public void setScore(Objective objective, String owner, int value, Component display) {
        scores.computeIfAbsent(objective, ignored -> new LinkedHashMap<>()).put(owner, new PlayerScoreEntry(owner, value, display));
    }
    public void resetScores(Objective objective) { scores.put(objective, new LinkedHashMap<>()); }
    public void addPlayerToTeam(String owner, PlayerTeam team) { teams.put(owner, team); }
    public List<PlayerTeam> getPlayerTeams() { return new ArrayList<>(teams.values()); }
}
