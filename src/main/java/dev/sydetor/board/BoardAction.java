/*
 * One entry of the function board. A plain action runs its Runnable when picked; a submenu opens
 * a new half ring of the actions its supplier returns; a page replaces the entries of the ring it
 * sits in. Children are supplied lazily, so each opening reads the current config.
 */
package dev.sydetor.board;

import java.util.List;
import java.util.function.Supplier;

/**
 * children is null for actions and placeholders; execute does nothing for anything but a leaf.
 */
public record BoardAction(String id, String label, String icon, Type type, boolean enabled, Supplier<List<BoardAction>> children, Runnable execute) {
    public enum Type { ACTION, SUBMENU, PAGE, EMPTY }
    private static final Runnable NOTHING = () -> {};

    public static BoardAction action(String id, String label, String icon, Runnable run) { return new BoardAction(id, label, icon, Type.ACTION, true, null, run); }
    public static BoardAction submenu(String id, String label, String icon, Supplier<List<BoardAction>> children) { return new BoardAction(id, label, icon, Type.SUBMENU, true, children, NOTHING); }
    public static BoardAction page(String id, String label, String icon, Supplier<List<BoardAction>> children) { return new BoardAction(id, label, icon, Type.PAGE, true, children, NOTHING); }
    /**
     * A disabled placeholder that is never selected, shown in a frame with no entries.
     */
    public static BoardAction empty(String label) { return new BoardAction("empty", label, "", Type.EMPTY, false, null, NOTHING); }

    public boolean leaf() { return type == Type.ACTION; }
}
