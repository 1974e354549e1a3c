/*
 * The first captured line is kept only when the title switch is on. Each later line is classed as
 * money, booster or location by matching the snapshot's parsed values, and it is dropped if any
 * class it matches is switched off. Lines that match no class always stay.
 */
package dev.sydetor.hud;

import java.util.ArrayList;
import java.util.List;

/** Applies the scoreboard sub-component switches to the sidebar text. */
public final class HudScoreboardLines {
    private HudScoreboardLines() { }

    public static List<String> display(HudWidget widget, HudInfoSource.Snapshot info) {
        List<String> source = info.scoreboard();
        if (source.isEmpty()) return List.of();
        List<String> lines = new ArrayList<>();
        if (widget.scoreboardTitle) lines.add(source.getFirst());
        for (int i = 1; i < source.size(); i++) {
            String line = source.get(i);
            boolean moneyLine = info.money() != null && line.contains(info.money());
            boolean boosterLine = info.booster() != null && line.contains(info.booster()) ||
                    info.boosterIcons() != null && line.equals(info.boosterIcons().getString());
            boolean locationLine = info.plot() != null && line.contains(info.plot()) ||
                    info.plotOwner() != null && line.trim().equals(info.plotOwner());
            if (moneyLine && !widget.scoreboardMoney) continue;
            if (boosterLine && !widget.scoreboardBooster) continue;
            if (locationLine && !widget.scoreboardLocation) continue;
            lines.add(line);
        }
        // Add the parsed money value when no sidebar line shows it.
        if (widget.scoreboardMoney && info.money() != null &&
                lines.stream().noneMatch(line -> line.contains(info.money()))) lines.add(info.money());
        // Returns an unmodifiable list; an empty scoreboard returns an empty list even when money
        // is known.
        return List.copyOf(lines);
    }
}
