/*
 * Immutable board category whose action list is copied at construction.
 */
package dev.sydetor.board;

import java.util.List;

public record BoardCategory(String id, String label, String icon, int color, List<BoardAction> actions) {
    public BoardCategory { actions = List.copyOf(actions); }
}
