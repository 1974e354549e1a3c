/*
 * One ring of board entries around a centre: the entries share the span equally, starting at the
 * angle start (radians, y pointing down, so -PI/2 is up), between the inner and outer radius.
 */
package dev.sydetor.board;

import java.util.List;

public record RadialMenu(double centerX, double centerY, double innerRadius, double outerRadius, double start, double span, List<BoardAction> entries) {
    public double entrySweep() { return span / entries.size(); }
    /**
     * The centre angle of entry i: with start 0, span PI and two entries, PI/4 and 3PI/4.
     */
    public double entryAngle(int i) { return start + (i + .5d) * entrySweep(); }

    /**
     * True when the point lies between the radii (inclusive) and within half a sweep of the entry's
     * centre angle, measured the short way round.
     */
    public boolean contains(int entry, double px, double py) {
        var distance = Math.hypot(px - centerX, py - centerY);
        if (distance < innerRadius || distance > outerRadius) return false;
        return Math.abs(Math.IEEEremainder(Math.atan2(py - centerY, px - centerX) - entryAngle(entry), 2 * Math.PI)) <= entrySweep() / 2d;
    }
}
