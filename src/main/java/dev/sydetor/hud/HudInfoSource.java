/*
 * Extracts money, booster, plot and plot-owner values from the sidebar scoreboard. read() collects
 * the sidebar title and up to 15 visible score rows as components. parseComponents() strips
 * formatting codes and matches each line against labelled patterns such as Geld: value and against
 * unlabelled layouts such as Plot 12 or 3 Booster aktiv. Later passes use line positions to attach
 * a booster icon row, find an unlabelled money value and split a plot title into plot name and
 * owner. All cleaned lines are returned as well, in Snapshot.scoreboard.
 */
package dev.sydetor.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class HudInfoSource {
    public record Snapshot(
            String money,
            String booster,
            Component boosterIcons,
            String plot,
            String plotOwner,
            List<String> scoreboard
    ) {}

    private static final Pattern MONEY = Pattern.compile(
            "(?iu)^\\s*(?:geld|money|kontostand|balance)\\s*[:：]\\s*(\\S.*)$");
    private static final Pattern BOOSTER = Pattern.compile(
            "(?iu)^\\s*(?:booster|boost)\\s*[:：]\\s*(\\S.*)$");
    private static final Pattern PLOT = Pattern.compile(
            "(?iu)^\\s*(?:plot|grundst[uü]ck|bereich|area)\\s*[:：]\\s*(\\S.*)$");
    private static final Pattern MINECRAFT_FORMAT = Pattern.compile("§[0-9A-FK-ORa-fk-or]");
    private static final Pattern LEADING_ICONS = Pattern.compile("^[^\\p{L}\\p{N}]*");
    /**
     * Accepts amounts such as 1.234,56, 1,234.56 or 12,50, followed by nothing but symbols. A bare
     * integer like 42 does not match.
     */
    private static final Pattern M_PIXEL_MONEY = Pattern.compile(
            "(?iu)^(?:\\d{1,3}(?:\\.\\d{3})+(?:,\\d{2})?|\\d{1,3}(?:,\\d{3})+(?:\\.\\d{2})?|\\d+[,.]\\d{2})\\s*[^\\p{L}\\p{N}]*$");
    private static final Pattern M_PIXEL_BOOSTER = Pattern.compile(
            "(?iu)^(\\d+)\\s+Booster\\s+aktiv$");
    private static final Pattern M_PIXEL_PLOT = Pattern.compile(
            "(?iu)^(Plot\\s+\\S.*|Farmwelt\\s+\\d+)$");
    private static final Pattern PLOT_OWNER = Pattern.compile("[A-Za-z0-9_]{3,16}");

    private HudInfoSource() {}

    public static Snapshot parse(List<String> lines) {
        return parseComponents(lines.stream().map(Component::literal).toList());
    }

    public static Snapshot parseComponents(List<Component> components) {
        String money = null;
        String booster = null;
        String plot = null;
        String plotOwner = null;
        Component boosterIcons = null;
        List<String> cleaned = new ArrayList<>();
        int boosterLine = -1;
        int plotLine = -1;
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            // A null entry counts as an empty line, so line indexes stay aligned with the input
            // list.
            String raw = component == null ? "" : component.getString();
            String plain = MINECRAFT_FORMAT
                    .matcher(raw).replaceAll("").trim();
            cleaned.add(plain);
            Matcher moneyLine = MONEY.matcher(plain);
            Matcher boosterLabel = BOOSTER.matcher(plain);
            Matcher plotLabel = PLOT.matcher(plain);
            // A labelled line sets at most one of the three values. When several lines match the
            // same label, the last one wins.
            if (moneyLine.matches()) {
                money = moneyLine.group(1);
            } else if (boosterLabel.matches()) {
                booster = boosterLabel.group(1);
                boosterLine = i;
            } else if (plotLabel.matches()) {
                plot = plotLabel.group(1);
                plotLine = i;
            }

            // Unlabelled formats are tried after leading icon characters are removed, and they can
            // override a labelled plot or booster found earlier.
            String visiblePlain = LEADING_ICONS.matcher(plain).replaceFirst("").trim();
            if (M_PIXEL_PLOT.matcher(visiblePlain).matches()) {
                plot = visiblePlain;
                plotLine = i;
            }
            Matcher boosterCount = M_PIXEL_BOOSTER.matcher(visiblePlain);
            if (boosterCount.matches()) {
                booster = visiblePlain;
                boosterLine = i;
            }
        }
        // Only the line directly after the booster line is checked. Copying the component keeps
        // its styling for drawing the icons.
        if (boosterLine >= 0 && boosterLine + 1 < components.size()
                && isBoosterIconRow(cleaned.get(boosterLine + 1))) {
            boosterIcons = components.get(boosterLine + 1).copy();
        }
        // Unlabelled money is searched for only when no labelled money exists and the board looks
        // like this layout: a plot or booster was found, or some line contains MIXEL. The first
        // matching line wins.
        if (money == null && (plot != null
                || booster != null
                || cleaned.stream().anyMatch(line -> line.contains("MIXEL")))) {
            for (String plain : cleaned) {
                String visiblePlain = LEADING_ICONS.matcher(plain).replaceFirst("").trim();
                if (M_PIXEL_MONEY.matcher(visiblePlain).matches()) {
                    money = visiblePlain;
                    break;
                }
            }
        }
        // For a Plot title, the next two name-like lines before the booster line (or before the
        // end) become plot name and owner. For example, Plot Info, Sonnental, Builder_7 gives plot
        // Sonnental and owner Builder_7. If the second line is not a name of 3 to 16 characters,
        // the title is kept.
        if (plotLine >= 0 && plot != null && plot.matches("(?iu)^Plot\\s+.+")) {
            List<String> trailing = new ArrayList<>(2);
            int end = boosterLine > plotLine ? boosterLine : cleaned.size();
            for (int i = plotLine + 1; i < end; i++) {
                String candidate = LEADING_ICONS.matcher(cleaned.get(i)).replaceFirst("").trim();
                // Blank, money and icon rows are skipped rather than ending the search
                if (candidate.isBlank() || M_PIXEL_MONEY.matcher(candidate).matches()
                        || MONEY.matcher(candidate).matches()
                        || isBoosterIconRow(candidate)) continue;
                if (!candidate.matches("[\\p{L}\\p{N}_ -]{3,32}")) break;
                trailing.add(candidate);
                if (trailing.size() == 2) break;
            }
            if (trailing.size() == 2 && PLOT_OWNER.matcher(trailing.get(1)).matches()) {
                plot = trailing.get(0);
                plotOwner = trailing.get(1);
            }
        }
        return new Snapshot(
                money, booster, boosterIcons, plot, plotOwner, List.copyOf(cleaned));
    }

    /**
     * An icon row is short, has no letters or digits, is not only a separator of dashes or rule
     * characters, and has at least two visible code points.
     */
    private static boolean isBoosterIconRow(String line) {
        return !line.isBlank()
                && line.length() <= 48
                && !line.codePoints().anyMatch(Character::isLetterOrDigit)
                && !line.matches("[\\s\\p{Pd}=_·─━]+")
                && line.codePoints().filter(codePoint -> !Character.isWhitespace(codePoint)).count() >= 2L;
    }

    /**
     * Without a world or a sidebar objective, this returns an empty snapshot with every value
     * null.
     */
    public static Snapshot read(Minecraft client) {
        if (client.level == null) return parse(List.of());
        Scoreboard scoreboard = client.level.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) return parse(List.of());
        List<Component> lines = new ArrayList<>();
        lines.add(objective.getDisplayName());
        // Scores are sorted by value, highest first, then by owner name, to match the sidebar's
        // top-to-bottom order, and capped at 15. A score's own display text is preferred;
        // otherwise the owner name is formatted with its team.
        scoreboard.listPlayerScores(objective).stream()
                .filter(score -> !score.isHidden())
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed()
                        .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
                .limit(15)
                .forEach(score -> {
                    Component display = score.display() != null ? score.display()
                            : PlayerTeam.formatNameForTeam(
                                    scoreboard.getPlayersTeam(score.owner()),
                                    Component.literal(score.owner()));
                    lines.add(display);
                });
        return parseComponents(lines);
    }
}
