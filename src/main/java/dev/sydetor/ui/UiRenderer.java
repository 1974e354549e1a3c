/*
 * The shared drawing vocabulary of the mod's screens: small (0.75 scale) and title (1.25 scale)
 * text, clipping to a width with an ellipsis, panels, input fields, buttons in four styles, list
 * cards, pills, status pills, scrollbars, loading skeletons, empty states, banners and tooltips.
 * Everything draws at once through the graphics it is given; tooltipNow moves to a new stratum so
 * the tooltip sits above what was drawn before it.
 */
package dev.sydetor.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class UiRenderer {
    public enum ButtonStyle { PRIMARY, SECONDARY, GHOST, TAB }

    /**
     * SMALL shrinks text to three quarters and TITLE enlarges it by a quarter. Widths measured by
     * the font are multiplied by these values.
     */
    private static final float SMALL = .75f, TITLE = 1.25f;
    private static final int SECONDARY_TEXT = 0xFFA9B6BB, ERROR = 0xFFFF7A7A;

    private UiRenderer() {}

    /**
     * scaled pushes a matrix and this method pops it. Every use of scaled must be paired with a
     * popMatrix.
     */
    public static void small(GuiGraphicsExtractor g, Font font, String text, int x, int y, int argb) {
        scaled(g, x, y, SMALL);
        g.text(font, text, 0, 0, argb, false);
        g.pose().popMatrix();
    }

    /**
     * Rounds up, so a 21 px string measures ceil(15.75) = 16 at small size.
     */
    public static int smallWidth(Font font, String text) { return (int) Math.ceil(font.width(text) * SMALL); }

    public static String clip(Font font, String text, int width) { return fit(font, text, width, 1); }

    public static String clipSmall(Font font, String text, int width) { return fit(font, text, width, SMALL); }

    /**
     * Works in unscaled font pixels. For example, clipSmall with a width of 30 leaves 40 px minus
     * the ellipsis width for text. When even the ellipsis does not fit, it returns an empty
     * string.
     */
    private static String fit(Font font, String text, int width, float scale) {
        if (font.width(text) * scale <= width) return text;
        int room = (int) (width / scale) - font.width("…");
        return room <= 0 ? "" : font.plainSubstrByWidth(text, room).stripTrailing() + "…";
    }

    private static void scaled(GuiGraphicsExtractor g, float x, float y, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
    }

    /** Draws the text at title size and returns its width. */
    public static int title(GuiGraphicsExtractor g, Font font, String text, int x, int y, int argb) {
        scaled(g, x, y, TITLE);
        g.text(font, text, 0, 0, argb, true);
        g.pose().popMatrix();
        return (int) Math.ceil(font.width(text) * TITLE);
    }

    /**
     * A 9 px line height times 1.25 is 11.25, truncated to 11.
     */
    public static int titleHeight() { return (int) (9 * TITLE); }

    /**
     * The optional shadow spreads past the panel, mostly below it. The border is tinted 25 %
     * toward the accent. The 1 px accent line on top is inset 12 px to clear the rounded corners.
     */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, int accent, boolean shadow) {
        if (shadow) UiShapes.rect(g, x - 3, y - 1, w + 6, h + 6, 11, 0x50000000);
        UiShapes.rect(g, x, y, w, h, 8, MixelTheme.mix(MixelTheme.BORDER_STRONG, accent, .25));
        UiShapes.rect(g, x + 1, y + 1, w - 2, h - 2, 7, MixelTheme.opaque(MixelTheme.SURFACE));
        UiShapes.rect(g, x + 12, y, w - 24, 1, 0, accent);
    }

    public static void field(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused, boolean error) {
        // Error wins over focus, and focus wins over the rest border.
        UiShapes.rect(g, x, y, w, h, 5, error ? ERROR : focused ? MixelTheme.CYAN : MixelTheme.BORDER_STRONG);
        UiShapes.rect(g, x + 1, y + 1, w - 2, h - 2, 4, MixelTheme.SURFACE_INSET);
    }

    public static void button(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String label, String icon,
                              float hot, boolean enabled, boolean selected, int accent, ButtonStyle style) {
        // This composite never draws a pressed or focused face. Callers that need those states
        // call buttonFace directly.
        buttonFace(g, x, y, w, h, hot, false, false, enabled, selected, accent, style);
        content(g, font, x, y, w, h, label, icon, buttonText(hot, enabled, selected, accent, style), false);
    }

    /** Icon and clipped label, centred in the box or starting 7 px in from its left. */
    static void content(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String label, String icon,
                        int argb, boolean alignLeft) {
        // The icon box is 10 px wide. The 4 px gap only appears when both an icon and a label are
        // present. label must not be null.
        int iconW = icon == null || icon.isEmpty() ? 0 : 10, gap = iconW > 0 && !label.isEmpty() ? 4 : 0;
        String shown = clip(font, label, w - 10 - iconW - gap);
        // Centring uses the clipped text width. Left alignment starts 7 px in, and the 10 px clip
        // allowance keeps about 5 px of padding.
        int left = alignLeft ? x + 7 : x + (w - iconW - gap - font.width(shown)) / 2;
        // The icon is centred in its 10 px box. An empty icon draws nothing but still moves the
        // text only by a width of 0.
        UiIcons.draw(g, icon, left + 5f, y + h / 2f, 10, argb);
        // Centres 8 px glyphs vertically. For example, a 20 px box puts the text at y + 6.
        g.text(font, shown, left + iconW + gap, y + (h - 8) / 2, argb, false);
    }

    public static void buttonFace(GuiGraphicsExtractor g, int x, int y, int w, int h, float hot, boolean pressed,
                                  boolean focused, boolean enabled, boolean selected, int accent, ButtonStyle style) {
        // A pressed button always gets the full hover strength.
        double lift = pressed ? 1 : hot;
        if (style == ButtonStyle.GHOST) {
            // Ghost buttons have no rest face: the tint only appears with hover or selection.
            UiShapes.rect(g, x, y, w, h, 4, MixelTheme.withAlpha(MixelTheme.mix(MixelTheme.ROW_REST, accent, .12),
                    Math.max(selected ? .8 : 0, lift) * (enabled ? 1 : .5)));
            // The focus underline sits on the bottom 1 px row, inset 3 px on each side.
            if (focused) UiShapes.rect(g, x + 3, y + h - 1, w - 6, 1, 0, MixelTheme.CYAN);
            return;
        }
        int fill = switch (style) {
            // A primary face mixes 24 % of the accent at rest and up to 38 % at full hover.
            case PRIMARY -> MixelTheme.mix(MixelTheme.SURFACE_INSET, accent, .24 + .14 * lift);
            case TAB -> selected ? MixelTheme.mix(MixelTheme.SURFACE_INSET, accent, .2)
                    : MixelTheme.mix(MixelTheme.SURFACE_INSET, MixelTheme.ROW_REST, .5 + .5 * lift);
            // The secondary face, used as the default, is tinted 16 % when selected plus up to 8 %
            // from hover.
            default -> MixelTheme.mix(MixelTheme.ROW_REST, accent, (selected ? .16 : 0) + .08 * lift);
        };
        // Focus overrides everything. An unselected tab takes its fill as the border, which hides
        // the outline. Other styles brighten the border toward the accent by up to 50 % on hover.
        int border = focused ? MixelTheme.CYAN : selected || style == ButtonStyle.PRIMARY ? accent
                : style == ButtonStyle.TAB ? fill : MixelTheme.mix(MixelTheme.BORDER_STRONG, accent, .5 * lift);
        // Disabled faces mix 55 % toward the opaque surface, after the style colours have been
        // chosen.
        if (!enabled) {
            fill = MixelTheme.mix(fill, MixelTheme.opaque(MixelTheme.SURFACE), .55);
            border = MixelTheme.mix(border, MixelTheme.opaque(MixelTheme.SURFACE), .55);
        }
        // The fill is inset 1 px over the border rectangle, so the border shows as a 1 px outline.
        UiShapes.rect(g, x, y, w, h, 4, border);
        UiShapes.rect(g, x + 1, y + 1, w - 2, h - 2, 3, fill);
        if (style == ButtonStyle.TAB && selected) UiShapes.rect(g, x + 4, y + h - 2, w - 8, 2, 1, accent);
    }

    /**
     * A disabled button always uses the dim text colour. Selected and primary text brightens from
     * the accent toward white by up to 30 %. Other styles move from their base colour toward the
     * accent by up to 80 %.
     */
    public static int buttonText(float hot, boolean enabled, boolean selected, int accent, ButtonStyle style) {
        if (!enabled) return MixelTheme.TEXT_DIM;
        if (selected || style == ButtonStyle.PRIMARY) return MixelTheme.mix(accent, 0xFFFFFFFF, .3 * hot);
        return MixelTheme.mix(style == ButtonStyle.GHOST ? SECONDARY_TEXT : MixelTheme.TEXT, accent, .8 * hot);
    }

    public static void card(GuiGraphicsExtractor g, int x, int y, int w, int h, float hot, boolean selected, int accent) {
        // A selected card is tinted 16 %. Otherwise the tint is 8 % scaled by hover, and the left
        // stripe fades in with hover.
        UiShapes.rect(g, x, y, w, h, 5, MixelTheme.mix(MixelTheme.ROW_REST, accent, selected ? .16 : .08 * hot));
        if (selected || hot > 0) UiShapes.rect(g, x, y + 4, 2, h - 8, 1, MixelTheme.withAlpha(accent, selected ? 1 : hot));
    }

    public static void pill(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        // A radius of half the height gives fully rounded ends.
        UiShapes.rect(g, x, y, w, h, h / 2f, argb);
    }

    /**
     * The 18 px cover the 13 px before the text (the dot sits in them) plus 5 px after it.
     */
    public static int statusPillWidth(Font font, String text) { return smallWidth(font, text) + 18; }

    /** A tinted pill with a dot (pulsing while live) and the text; returns its width. */
    public static int statusPill(GuiGraphicsExtractor g, Font font, String text, int x, int y, int argb, boolean live) {
        int w = statusPillWidth(font, text);
        pill(g, x, y, w, 14, MixelTheme.withAlpha(argb, .16));
        // |sin| repeats every π × 400 ms, about 1.26 s, and swings the dot alpha between 0.55 and
        // 1.
        double pulse = live ? .55 + .45 * Math.abs(Math.sin(System.currentTimeMillis() / 400d)) : 1;
        UiShapes.circle(g, x + 7.5f, y + 7, 2.5f, MixelTheme.withAlpha(argb, pulse));
        small(g, font, text, x + 13, y + 4, argb);
        return w;
    }

    public static void track(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        UiShapes.rect(g, x, y, w, h, 7, MixelTheme.withAlpha(MixelTheme.SURFACE_INSET, .75));
    }

    /** A 3 px bar whose thumb shows which of total rows, visible at a time from scroll, are shown. */
    public static void scrollbar(GuiGraphicsExtractor g, int x, int y, int h, int scroll, int visible, int total) {
        // Nothing is drawn when every row fits or the height is zero. This also keeps the division
        // by total − visible away from zero.
        if (total <= visible || h <= 0) return;
        // For example, h = 100, visible 10, total 40 and scroll 15 give a thumb of 25 px, with its
        // top at y + 75 × 15 / 30 = y + 37. The thumb is never shorter than 12 px.
        int thumb = Math.max(12, h * visible / total), top = y + (h - thumb) * Math.min(scroll, total - visible) / (total - visible);
        UiShapes.rect(g, x, y, 3, h, 1.5f, MixelTheme.ROW_REST);
        UiShapes.rect(g, x, top, 3, thumb, 1.5f, MixelTheme.mix(MixelTheme.BORDER_STRONG, MixelTheme.TEXT, .3));
    }

    /** A loading placeholder bar; neighbouring phases shimmer slightly apart. */
    public static void skeleton(GuiGraphicsExtractor g, int x, int y, int w, int h, int phase) {
        // wave runs from 0 to 1 with a period of about 1.63 s. Each step in phase shifts it by 0.7
        // rad.
        double wave = (Math.sin(System.currentTimeMillis() / 260d - phase * .7) + 1) / 2;
        // The radius is capped at 3 px and at half the height. The alpha moves between 0.35 and
        // 0.7.
        UiShapes.rect(g, x, y, w, h, Math.min(3, h / 2f), MixelTheme.withAlpha(MixelTheme.BORDER_STRONG, .35 + .35 * wave));
    }

    /** Icon, title and an optional wrapped small body, centred on centreX from top. */
    public static void emptyState(GuiGraphicsExtractor g, Font font, int centreX, int top, int width, String icon,
                                  String title, String body, int accent) {
        UiIcons.draw(g, icon, centreX, top + 8, 16, accent);
        String head = clip(font, title, width);
        g.text(font, head, centreX - font.width(head) / 2, top + 22, MixelTheme.TEXT, false);
        if (body == null) return;
        // Wraps at width / 0.75 in unscaled pixels, so each line fits the width once drawn at
        // small size.
        List<FormattedCharSequence> lines = font.split(Component.literal(body), (int) (width / SMALL));
        for (int i = 0; i < lines.size(); i++) {
            // Each line is centred on its own scaled width and placed 8 px below the previous one.
            scaled(g, centreX - font.width(lines.get(i)) * SMALL / 2, top + 36 + i * 8, SMALL);
            g.text(font, lines.get(i), 0, 0, SECONDARY_TEXT, false);
            g.pose().popMatrix();
        }
    }

    public static void banner(GuiGraphicsExtractor g, Font font, int x, int y, int w, String icon, String text, int accent) {
        UiShapes.rect(g, x, y, w, 18, 5, MixelTheme.withAlpha(accent, .14));
        UiShapes.rect(g, x, y + 3, 2, 12, 1, accent);
        UiIcons.draw(g, icon, x + 10, y + 9, 9, accent);
        // The text is clipped to the width left after the 18 px start and some right padding.
        small(g, font, clipSmall(font, text, w - 24), x + 18, y + 6, accent);
    }

    /** Zero to three dots, advancing every 400 ms. */
    public static String dots() { return ".".repeat((int) (System.currentTimeMillis() / 400 % 4)); }

    /** Draws a wrapped tooltip beside the mouse, flipped to its left when it would leave the screen. */
    public static void tooltipNow(GuiGraphicsExtractor g, Font font, Component text, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = font.split(text, 200);
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
        // Each line takes 10 px, plus 6 px of padding. For example, mouseX 400, a 100 px width and
        // a 480 px GUI width give 520 > 480, so the tooltip flips to max(2, 400 − 116) = 284.
        int h = lines.size() * 10 + 6, x = mouseX + 12 + w + 8 > g.guiWidth() ? Math.max(2, mouseX - w - 16) : mouseX + 12;
        // Keeps 2 px from the top and bottom edges. A tooltip taller than the screen pins to the
        // top.
        int y = Math.clamp(mouseY - 12, 2, Math.max(2, g.guiHeight() - h - 2));
        // The stratum changes before any tooltip pixel is drawn, so the whole box lands above
        // everything drawn earlier.
        g.nextStratum();
        UiShapes.rect(g, x, y, w + 8, h, 4, MixelTheme.BORDER_STRONG);
        UiShapes.rect(g, x + 1, y + 1, w + 6, h - 2, 3, MixelTheme.SURFACE_INSET);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), x + 4, y + 4 + i * 10, MixelTheme.TEXT, false);
    }
}
