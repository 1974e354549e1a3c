/*
 * Rounded and radial shapes built from one-pixel fill rows. A band is the part of a ring between two
 * radii; with more than one step it is cut to one entry's slice of the circle, centred on the
 * rotation (measured clockwise from straight up) and narrowed by half the gap on each side, so
 * neighbouring slices keep a constant gap. Growth scales the radii about the centre.
 */
package dev.sydetor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class UiShapes {
    private UiShapes() {}

    public static void rect(GuiGraphicsExtractor g, int x, int y, int w, int h, float radius, int argb) {
        if (w <= 0 || h <= 0) return;
        int r = Math.min(Math.round(radius), Math.min(w, h) / 2);
        for (int i = 0; i < r; i++) {
            int inset = r - (int) Math.round(Math.sqrt(r * r - (r - i - .5) * (r - i - .5)));
            g.fill(x + inset, y + i, x + w - inset, y + i + 1, argb);
            g.fill(x + inset, y + h - i - 1, x + w - inset, y + h - i, argb);
        }
        g.fill(x, y + r, x + w, y + h - r, argb);
    }

    public static void circle(GuiGraphicsExtractor g, float x, float y, float radius, int argb) {
        band(g, x, y, 0, radius, 1, 0, 0, argb);
    }

    public static void ring(GuiGraphicsExtractor g, float x, float y, float radius, int argb, int inset) {
        band(g, x, y, radius - inset - 1.5f, radius - inset, 1, 0, 0, argb);
    }

    public static void sector(GuiGraphicsExtractor g, float cx, float cy, float inner, float outer, int steps,
                              float gap, double rotation, float growth, int argb) {
        band(g, cx, cy, inner * growth, outer * growth, steps, gap, rotation, argb);
    }

    public static void arc(GuiGraphicsExtractor g, float cx, float cy, float thickness, float radius, int steps,
                           float gap, double rotation, float growth, int argb) {
        band(g, cx, cy, radius * growth - thickness, radius * growth, steps, gap, rotation, argb);
    }

    private static void band(GuiGraphicsExtractor g, float cx, float cy, float inner, float outer, int steps,
                             float gap, double rotation, int argb) {
        double half = steps > 1 ? Math.PI / steps : 0, a = rotation - half, b = rotation + half;
        for (int row = (int) Math.floor(cy - outer); row < cy + outer; row++) {
            double py = row + .5 - cy;
            if (py * py >= outer * outer) continue;
            double[] span = {-outer, outer};
            // Each slice edge keeps the points on the slice's side of a line moved gap/2 inward.
            if (half > 0 && !(limit(span, Math.cos(a), Math.sin(a), gap / 2d, py)
                    && limit(span, -Math.cos(b), -Math.sin(b), gap / 2d, py))) continue;
            double out = Math.sqrt(outer * outer - py * py), in = py * py < inner * inner ? Math.sqrt(inner * inner - py * py) : 0;
            if (in == 0) strip(g, cx, row, -out, out, span, argb);
            else { strip(g, cx, row, -out, -in, span, argb); strip(g, cx, row, in, out, span, argb); }
        }
    }

    private static boolean limit(double[] span, double nx, double ny, double offset, double py) {
        double rest = offset - ny * py;
        if (Math.abs(nx) < 1e-9) return rest <= 0;
        if (nx > 0) span[0] = Math.max(span[0], rest / nx);
        else span[1] = Math.min(span[1], rest / nx);
        return true;
    }

    private static void strip(GuiGraphicsExtractor g, float cx, int row, double from, double to, double[] span, int argb) {
        int left = (int) Math.round(cx + Math.max(from, span[0])), right = (int) Math.round(cx + Math.min(to, span[1]));
        if (right > left) g.fill(left, row, right, row + 1, argb);
    }
}
