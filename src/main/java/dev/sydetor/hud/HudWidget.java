/*
 * One widget of the saved HUD layout, kept as public fields so Gson can load and save it. The
 * position is stored as fractions of the free space the widget leaves on screen, so x = 0 is the
 * left edge, x = 1 the right edge and 0.5 the centre at any GUI size; moveTo() turns pixels into
 * those fractions and screenX/screenY turn them back. validate() repairs loaded values, copy()
 * and resetAll() copy every setting.
 */
package dev.sydetor.hud;

public final class HudWidget {
    /** The colours a widget may override; an unset colour keeps the caller's fallback. */
    public enum ColorSlot { TEXT, ACCENT }

    /** Within this many pixels of a screen edge, a snapping move lands on the edge. */
    private static final int SNAP = 6;

    public String id;
    public HudWidgetType type;
    public double x, y;
    public int width = 150, height = 40, zIndex;
    public double scale = 1;
    public boolean visible = true, locked;
    public double opacity = 1, backgroundOpacity = 0.35, textOpacity = 1, textScale = 1;
    public int lineSpacing = 1, padding = 5;
    public boolean showScrollbar = true;
    public boolean scoreboardTitle = true, scoreboardMoney = true, scoreboardBooster = true, scoreboardLocation = true;
    /** ARGB overrides, or null for the theme colour. */
    public Integer textColor, accentColor;

    public HudWidget() {}

    public HudWidget(String id, HudWidgetType type, double x, double y, int width, int height, int zIndex) {
        this.id = id; this.type = type; this.x = x; this.y = y;
        this.width = width; this.height = height; this.zIndex = zIndex;
    }

    public int color(ColorSlot slot, int fallback) {
        Integer value = slot == ColorSlot.TEXT ? textColor : accentColor;
        return value == null ? fallback : value;
    }

    public HudWidget copy() {
        HudWidget copy = new HudWidget();
        copy.id = id;
        copy.resetAll(this);
        return copy;
    }

    /** Takes every setting but the id from the other widget, position and layer included. */
    public void resetAll(HudWidget from) {
        type = from.type; x = from.x; y = from.y; width = from.width; height = from.height; zIndex = from.zIndex;
        scale = from.scale; visible = from.visible; locked = from.locked;
        opacity = from.opacity; backgroundOpacity = from.backgroundOpacity; textOpacity = from.textOpacity; textScale = from.textScale;
        lineSpacing = from.lineSpacing; padding = from.padding; showScrollbar = from.showScrollbar;
        scoreboardTitle = from.scoreboardTitle; scoreboardMoney = from.scoreboardMoney;
        scoreboardBooster = from.scoreboardBooster; scoreboardLocation = from.scoreboardLocation;
        textColor = from.textColor; accentColor = from.accentColor;
    }

    /**
     * A type that no longer exists loads as null; it is recovered from the id's prefix (money_2
     * gives MONEY), else MONEY. Non-finite numbers take their default before clamping.
     */
    public void validate() {
        if (type == null) {
            type = HudWidgetType.MONEY;
            for (HudWidgetType candidate : HudWidgetType.values())
                if (id != null && id.startsWith(candidate.name().toLowerCase())) type = candidate;
        }
        if (id == null) id = type.name().toLowerCase();
        x = clamp(x, 0, 0, 1);
        y = clamp(y, 0, 0, 1);
        width = Math.max(1, width);
        height = Math.max(1, height);
        scale = clamp(scale, 1, 0.5, 3);
        opacity = clamp(opacity, 1, 0, 1);
        backgroundOpacity = clamp(backgroundOpacity, 0.35, 0, 1);
        textOpacity = clamp(textOpacity, 1, 0, 1);
        textScale = clamp(textScale, 1, 0.5, 2);
        lineSpacing = Math.clamp(lineSpacing, 0, 10);
        padding = Math.clamp(padding, 0, 20);
    }

    private static double clamp(double value, double fallback, double min, double max) {
        return Math.clamp(Double.isFinite(value) ? value : fallback, min, max);
    }

    /**
     * Places the top-left corner at the pixel position, kept on screen. With snap, a corner within
     * SNAP pixels of an edge goes to that edge.
     */
    public void moveTo(int px, int py, int screenW, int screenH, boolean snap) {
        x = fraction(px, screenW - renderedWidth(), snap);
        y = fraction(py, screenH - renderedHeight(), snap);
    }

    private static double fraction(int position, int free, boolean snap) {
        if (free <= 0) return 0;
        if (snap && position < SNAP) return 0;
        if (snap && position > free - SNAP) return 1;
        return Math.clamp(position / (double) free, 0, 1);
    }

    public int screenX(int screenW) { return (int) Math.round(x * Math.max(0, screenW - renderedWidth())); }
    public int screenY(int screenH) { return (int) Math.round(y * Math.max(0, screenH - renderedHeight())); }
    public int renderedWidth() { return (int) Math.round(width * scale); }
    public int renderedHeight() { return (int) Math.round(height * scale); }
}
