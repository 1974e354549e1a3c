/*
 * Holds the on-screen arrangement of HUD widgets, builds the three named presets, and keeps a
 * single undo slot and a saved custom set alongside the live list. preset() creates the five
 * built-in widgets with fractional coordinates and a per-preset scale or visibility, and arrange()
 * then moves them to pixel positions for a given GUI size. validate() repairs loaded data and
 * migrates older versions, and the fit methods shrink widgets that exceed the screen. Lists move
 * between the live, backup and saved slots through copy(), which maps each widget through
 * HudWidget.copy.
 */
package dev.sydetor.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class HudLayout {
    /**
     * After validate() runs, basePreset only ever holds one of these names.
     */
    public static final List<String> PRESETS = List.of("Default", "Compact", "Minimal");
    /**
     * The ids that preset() creates; builtIn() matches on id alone, so any widget carrying one of
     * these ids counts as built in, whatever its type.
     */
    public static final Set<String> BUILT_IN = Set.of("market_deal", "money", "booster", "plot", "scoreboard");
    private static final int MARGIN = 4, GAP = 4;

    /**
     * Schema version. A value below 1 means the data predates the scoreboard widget and triggers
     * the migration in validate().
     */
    public int version;
    /**
     * preset names what is active, either a preset name or "Custom". basePreset keeps the last
     * real preset, so per-widget defaults can still be rebuilt after edits switch preset to
     * "Custom".
     */
    public String preset = "Default", basePreset = "Default";
    /**
     * widgets is the live list, savedCustom is what applyPreset("Custom") restores, and backup is
     * the single undo slot.
     */
    public List<HudWidget> widgets = new ArrayList<>(), savedCustom = new ArrayList<>(), backup = new ArrayList<>();
    public String backupPreset;
    public boolean snapToEdges = true;

    public static HudLayout preset(String name) {
        HudLayout layout = new HudLayout();
        layout.version = 1;
        layout.preset = name;
        layout.basePreset = PRESETS.contains(name) ? name : "Default";
        layout.widgets.add(new HudWidget("market_deal", HudWidgetType.MARKET_DEAL, 1, 0.03, 190, 59, 40));
        HudWidget money = new HudWidget("money", HudWidgetType.MONEY, 1, 0.17, 150, 40, 10),
                booster = new HudWidget("booster", HudWidgetType.BOOSTER, 1, 0.25, 150, 40, 11),
                plot = new HudWidget("plot", HudWidgetType.PLOT, 0.5, 0.02, 170, 40, 12);
        layout.widgets.add(money);
        layout.widgets.add(booster);
        layout.widgets.add(plot);
        // defaultScoreboard applies the preset's scale or visibility itself; validate() also calls
        // it when migrating.
        layout.widgets.add(defaultScoreboard(name));
        // The tweaks run after the widgets are added and change the same objects already in the
        // list. Compact shrinks money, booster and plot to 0.8 and pulls money and booster up,
        // while the deal widget keeps its defaults in every preset.
        if ("Compact".equals(name)) {
            money.scale = booster.scale = plot.scale = 0.8;
            money.y = 0.12;
            booster.y = 0.18;
        } else if ("Minimal".equals(name)) {
            money.visible = booster.visible = plot.visible = false;
        }
        return layout;
    }

    public static HudLayout preset(String name, int screenWidth, int screenHeight) {
        HudLayout layout = preset(name);
        layout.arrange(screenWidth, screenHeight);
        return layout;
    }

    private static HudWidget defaultScoreboard(String preset) {
        HudWidget scoreboard = new HudWidget("scoreboard", HudWidgetType.SCOREBOARD, 1, 0.60, 170, 155, 13);
        if ("Compact".equals(preset)) scoreboard.scale = 0.8;
        if ("Minimal".equals(preset)) scoreboard.visible = false;
        return scoreboard;
    }

    /**
     * The id is the lowercase type name plus number, and both position values and the last
     * argument grow with number, so successive widgets cascade: number 2 gives suffix "_2",
     * positions 0.14 and 0.19, and 22. The next two arguments are 250/105 for chat types, 170/155
     * for the scoreboard, 190/59 for the deal widget and 150/40 otherwise, matching preset().
     */
    public static HudWidget newWidget(HudWidgetType type, int number) {
        HudWidget result = new HudWidget(type.name().toLowerCase() + "_" + number, type,
                0.08 + number * 0.03, 0.13 + number * 0.03,
                type.chat() ? 250 : type == HudWidgetType.SCOREBOARD ? 170 : type == HudWidgetType.MARKET_DEAL ? 190 : 150,
                type.chat() ? 105 : type == HudWidgetType.SCOREBOARD ? 155 : type == HudWidgetType.MARKET_DEAL ? 59 : 40, 20 + number);
        if (type.chat()) result.backgroundOpacity = 0.55;
        return result;
    }

    public static boolean builtIn(HudWidget widget) { return BUILT_IN.contains(widget.id); }

    /**
     * Stacks the deal, money and booster widgets in a column against the right edge from the top
     * margin down, each GAP below the previous one; a missing widget leaves no hole. right ends as
     * the column's leftmost screen x. The scoreboard goes to the bottom-left corner. The plot is
     * centred at the top unless it would come within GAP of the column; in that case it goes to
     * the right edge below the column.
     */
    public void arrange(int width, int height) {
        HudWidget deal = find("market_deal"), money = find("money"), booster = find("booster"), plot = find("plot");
        int right = width, y = MARGIN;
        for (HudWidget widget : new HudWidget[]{deal, money, booster}) if (widget != null) {
            widget.moveTo(width - widget.renderedWidth() - MARGIN, y, width, height, false);
            right = Math.min(right, widget.screenX(width));
            // Positions are read back with screenX/screenY after moveTo rather than reusing the
            // requested coordinates, and the next widget stacks under them.
            y = widget.screenY(height) + widget.renderedHeight() + GAP;
        }
        HudWidget scoreboard = find("scoreboard");
        if (scoreboard != null) scoreboard.moveTo(MARGIN, height - scoreboard.renderedHeight() - MARGIN, width, height, false);
        if (plot == null) return;
        int centerX = (width - plot.renderedWidth()) / 2;
        // Example: on a 320-wide screen, a plot 170 wide centres at x 75 and reaches 249 with the
        // gap; if the column's left edge is at 126, then 249 > 126 and the plot drops below the
        // column.
        if (centerX + plot.renderedWidth() + GAP > right) plot.moveTo(width - plot.renderedWidth() - MARGIN, y, width, height, false);
        else plot.moveTo(centerX, MARGIN, width, height, false);
    }

    /**
     * Linear search that returns the first widget with the id, or null; a duplicate id shadows any
     * later ones.
     */
    private HudWidget find(String id) { for (HudWidget w : widgets) if (id.equals(w.id)) return w; return null; }

    /**
     * Rebuilds the base preset at the current GUI size and returns its widget with the same id.
     * Widgets absent from the presets get a newWidget() template whose cascade number comes from
     * the id suffix; the id is then reset because newWidget() derives its own id from the type
     * name.
     */
    public HudWidget defaultsFor(HudWidget current, int screenWidth, int screenHeight) {
        HudLayout defaults = preset(PRESETS.contains(basePreset) ? basePreset : "Default", screenWidth, screenHeight);
        HudWidget match = defaults.find(current.id);
        if (match != null) return match;
        HudWidget created = newWidget(current.type, suffix(current.id));
        created.id = current.id;
        return created;
    }

    /**
     * Reads the number after the last underscore, clamped to 1..20. A null id, no underscore, or a
     * non-numeric tail such as "deal" in "market_deal" gives 1, and an id ending in "_35" gives
     * 20.
     */
    private static int suffix(String id) {
        int position = id == null ? -1 : id.lastIndexOf('_');
        try { return position < 0 ? 1 : Math.clamp(Integer.parseInt(id.substring(position + 1)), 1, 20); }
        catch (NumberFormatException ignored) { return 1; }
    }

    /**
     * Replaces any earlier snapshot with the live widgets and preset name.
     */
    public void rememberForUndo() { backup = new ArrayList<>(copy(widgets)); backupPreset = preset; }
    public boolean canUndo() { return backup != null && !backup.isEmpty(); }

    /**
     * Swaps the live state with the backup instead of discarding it, so a second undo restores
     * what the first one replaced. A null backupPreset is restored as "Custom".
     */
    public void undo() {
        if (!canUndo()) return;
        List<HudWidget> currentBackup = new ArrayList<>(copy(widgets));
        String currentPreset = preset;
        widgets = new ArrayList<>(copy(backup));
        preset = backupPreset == null ? "Custom" : backupPreset;
        backup = currentBackup;
        backupPreset = currentPreset;
    }

    /**
     * Turns null lists into empty ones, drops null entries from every list and lets each remaining
     * widget validate itself. A missing preset becomes "Custom", and basePreset is forced to a
     * known preset, taking the preset name when that is one.
     */
    public void validate() {
        if (widgets == null) widgets = new ArrayList<>();
        if (savedCustom == null) savedCustom = new ArrayList<>();
        if (backup == null) backup = new ArrayList<>();
        widgets.removeIf(Objects::isNull);
        widgets.forEach(HudWidget::validate);
        savedCustom.removeIf(Objects::isNull);
        savedCustom.forEach(HudWidget::validate);
        backup.removeIf(Objects::isNull);
        backup.forEach(HudWidget::validate);
        if (preset == null) preset = "Custom";
        if (basePreset == null || !PRESETS.contains(basePreset)) basePreset = PRESETS.contains(preset) ? preset : "Default";
        // Layouts saved before version 1 had no scoreboard widget.
        if (version < 1) {
            if (widgets.stream().noneMatch(widget -> widget.type == HudWidgetType.SCOREBOARD)) widgets.add(defaultScoreboard(preset));
            // An empty savedCustom is left empty, so HudManager.hasSavedCustom() still reports
            // that nothing was saved.
            if (!savedCustom.isEmpty() && savedCustom.stream().noneMatch(widget -> widget.type == HudWidgetType.SCOREBOARD))
                savedCustom.add(defaultScoreboard("Custom"));
            // Bumping the version makes the migration run once; HudManager compares the version
            // before and after validate() to decide whether to save.
            version = 1;
        }
    }

    /**
     * For each widget: shrink it if it exceeds the screen, validate it, then re-apply its current
     * screen position through moveTo with the given width and height.
     */
    public void resetOffscreen(int width, int height) {
        for (HudWidget widget : widgets) {
            fitWidget(widget, width, height);
            widget.validate();
            widget.moveTo(widget.screenX(width), widget.screenY(height), width, height, false);
        }
    }

    public boolean fitOversizedWidgets(int width, int height) {
        boolean changed = false;
        // |= records a change while still fitting every remaining widget.
        for (HudWidget widget : widgets) changed |= fitWidget(widget, width, height);
        return changed;
    }

    private static boolean fitWidget(HudWidget widget, int width, int height) {
        // The smaller of the width and height ratios after 8 pixels of margin, never below 0.5.
        // Example: width 170 and height 155 on a 320 by 100 screen give min(312/170, 92/155) ≈
        // 0.59, so a scale of 1 drops to 0.59; widgets are only ever shrunk, never enlarged.
        double fitScale = Math.max(0.5, Math.min((width - 8D) / widget.width, (height - 8D) / widget.height));
        if (widget.scale <= fitScale) return false;
        widget.scale = fitScale;
        return true;
    }

    /**
     * Stream.toList() returns an unmodifiable list, which is why callers wrap the result in a new
     * ArrayList before storing it in a mutable slot.
     */
    public static List<HudWidget> copy(List<HudWidget> source) { return source.stream().map(HudWidget::copy).toList(); }
}
