/*
 * The mod's dark palette with gold, cyan and green accents, as ARGB ints, plus the two pieces every
 * screen starts with: a dimming backdrop over the game and an accented panel. withAlpha scales a
 * colour's own alpha, mix blends two colours channel by channel, opaque drops any transparency.
 */
package dev.sydetor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class MixelTheme {
    public static final int TEXT = 0xFFE8EEF0, TEXT_DIM = 0xFF6F7D83, CYAN = 0xFF4FD6E8, GOLD = 0xFFF2B84B,
            GREEN = 0xFF6CD98A, SURFACE = 0xF0151B1F, SURFACE_INSET = 0xFF0B0F12, BORDER_STRONG = 0xFF3A474D,
            ROW_REST = 0xFF1C2429;

    private MixelTheme() {}

    public static int withAlpha(int argb, double alpha) {
        return (int) Math.round((argb >>> 24) * Math.clamp(alpha, 0, 1)) << 24 | argb & 0xFFFFFF;
    }

    public static int mix(int a, int b, double t) {
        double k = Math.clamp(t, 0, 1);
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8)
            out |= (int) Math.round((a >>> shift & 255) * (1 - k) + (b >>> shift & 255) * k) << shift;
        return out;
    }

    public static int opaque(int argb) { return argb | 0xFF000000; }

    public static void backdrop(GuiGraphicsExtractor g, int width, int height) { backdrop(g, width, height, .6f); }

    public static void backdrop(GuiGraphicsExtractor g, int width, int height, float alpha) {
        g.fill(0, 0, width, height, withAlpha(0xFF05080A, alpha));
    }

    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, int accent) {
        UiRenderer.panel(g, x, y, w, h, accent, false);
    }
}
