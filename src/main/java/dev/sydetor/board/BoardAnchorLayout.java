/*
 * Holds one board anchor's saved position, as fractions of the viewport, and its size factor, with
 * a repair step for loaded values and a factory for the three built-in anchors.
 */
package dev.sydetor.board;

import java.util.ArrayList;
import java.util.List;

public final class BoardAnchorLayout {
    public String id;
    public double x;
    public double y;
    public double scale = 1d;

    public BoardAnchorLayout() {}

    public BoardAnchorLayout(String id, double x, double y, double scale) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    public void validate() {
        // Non-finite values fall back to the centre before clamping, so NaN becomes 0.5 and 1.4
        // becomes 1.0.
        x = Math.clamp(Double.isFinite(x) ? x : .5d, 0d, 1d);
        y = Math.clamp(Double.isFinite(y) ? y : .5d, 0d, 1d);
        scale = Math.clamp(Double.isFinite(scale) ? scale : 1d, .6d, 1.8d);
    }

    public static List<BoardAnchorLayout> defaults() {
        return new ArrayList<>(List.of(new BoardAnchorLayout("general", .5d, .5d, 1.35d), new BoardAnchorLayout("home", .25d, .65d, 1d), new BoardAnchorLayout("auction", .75d, .65d, 1d)));
    }
}
