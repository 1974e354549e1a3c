/*
 * Keeps the hover state of the radial function board and turns it into positioned, hit-testable
 * nodes. nodes() rebuilds every node from the anchors, the viewport size and the stack of open
 * submenu frames; hover() hit-tests those nodes and then opens, trims or replaces frames, or marks
 * a leaf action as selected. The injected clock drives a short grace period before a pointer that
 * has left every node closes the board, and takeSelection() hands out the selection and resets the
 * state.
 */
package dev.sydetor.board;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

public final class FunctionBoardController {
    public static final long HOVER_GRACE_MS = 180L;

    /**
     * ancestor is the frame depth this action owns when it is the parent of an open submenu, else
     * -1; depth is 0 for the root ring and i + 1 for frame i.
     */
    public record Node(String id, String label, String icon, double x, double y, int width, int height, int category, BoardAction action, int ancestor, RadialMenu menu, int entry, int depth) {
        /**
         * Category nodes test a circle whose diameter is width; action nodes defer to their ring's
         * segment shape.
         */
        public boolean contains(double px, double py) { return menu == null ? Math.hypot(px - x, py - y) <= width / 2d : menu.contains(entry, px, py); }
    }

    /**
     * One open submenu: the action that opened it, the angle at which that action sat, and the
     * entries shown in its half ring.
     */
    private record Frame(BoardAction owner, double direction, List<BoardAction> entries) {}

    private final List<BoardCategory> categories; private final FunctionBoard definition; private double viewportWidth = 800d, viewportHeight = 500d;
    /**
     * active is the open category index or -1; lastInside is the clock time of the last hover that
     * hit a node.
     */
    private final List<Frame> frames = new ArrayList<>(); private final LongSupplier clock; private long lastInside; private int active = -1; private BoardAction selected; private String hovered = ""; private Node transitionGuard;
    public FunctionBoardController(List<BoardCategory> categories) { this(categories, System::currentTimeMillis); }
    public FunctionBoardController(List<BoardCategory> categories, LongSupplier clock) { this(FunctionBoard.defaults(categories), clock); }
    /**
     * Categories are read back from the anchors, so index i of categories, anchors and the first
     * nodes always line up.
     */
    public FunctionBoardController(FunctionBoard definition, LongSupplier clock) { this.definition = definition; this.clock = clock; categories = definition.anchors().stream().map(BoardAnchor::category).toList(); }
    public FunctionBoard definition() { return definition; }

    public void layout(double width, double height) {
        if (width <= 0 || height <= 0) return;
        // A size change cancels open menus because every ring position is computed from the
        // viewport.
        if (width != viewportWidth || height != viewportHeight) { viewportWidth = width; viewportHeight = height; cancel(); }
    }

    public List<BoardCategory> categories() { return categories; }
    public int activeCategory() { return active; }
    public String hoveredId() { return hovered; }
    public BoardAction selected() { return selected; }
    public List<Node> nodes() {
        var nodes = new ArrayList<Node>();
        for (var i = 0; i < categories.size(); i++) {
            // Diameter is 46 scaled, for example 62 pixels for the 1.35 general anchor.
            var category = definition.anchors().get(i); nodes.add(new Node("category:" + category.id(), category.label(), category.icon(), category.x() * viewportWidth, category.y() * viewportHeight, (int) Math.round(46d * category.scale()), (int) Math.round(46d * category.scale()), i, null, -1, null, -1, -1));
        }
        if (active < 0) return nodes;
        var anchor = nodes.get(active);
        addRing(nodes, anchor, definition.anchors().get(active).menu(viewportWidth, viewportHeight), 0);
        for (var i = 0; i < frames.size(); i++) {
            var frame = frames.get(i);
            // Each deeper frame sits 70 further out: at scale 1, frame 0 spans radii 104–168 and
            // frame 1 spans 174–238.
            var scale = definition.anchors().get(active).scale(); var inner = (104d + i * 70d) * scale;
            // Frame rings get the owner's angle minus a quarter turn and a span of PI; an empty
            // frame shows one placeholder entry.
            addRing(nodes, anchor, new RadialMenu(anchor.x(), anchor.y(), inner, inner + 64d * scale, frame.direction() - Math.PI / 2d, Math.PI, frame.entries().isEmpty() ? List.of(BoardAction.empty("No actions yet")) : frame.entries()), i + 1);
        }
        return nodes;
    }

    private void addRing(List<Node> nodes, Node anchor, RadialMenu menu, int depth) {
        var entries = menu.entries();
        for (var i = 0; i < entries.size(); i++) {
            // Entries sit midway between the ring's radii at their own angle, and an entry is
            // marked as ancestor when it owns the frame open at the same depth.
            var action = entries.get(i); var at = menu.entryAngle(i); var radius = (menu.innerRadius() + menu.outerRadius()) / 2d; var ancestor = depth < frames.size() && frames.get(depth).owner().id().equals(action.id()) ? depth : -1;
            nodes.add(new Node("action:" + action.id(), action.label(), action.icon(), anchor.x() + Math.cos(at) * radius, anchor.y() + Math.sin(at) * radius, 64, 44, active, action, ancestor, menu, i, depth));
        }
    }

    public void hover(double x, double y) {
        // Selection lasts only until the next hover call, so takeSelection must follow the hover
        // that set it.
        selected = null; var now = clock.getAsLong();
        // While the pointer stays on the node that just opened a submenu, keep the current rings as they are
        if (transitionGuard != null && transitionGuard.contains(x, y)) { lastInside = now; return; }
        transitionGuard = null;
        var nodes = nodes(); Node hit = null;
        // Categories are tested first so they win over overlapping rings; actions are then scanned
        // from the last one added, which favours outer rings.
        for (var i = 0; i < categories.size(); i++) if (nodes.get(i).contains(x, y)) { hit = nodes.get(i); break; }
        if (hit == null) for (var i = nodes.size() - 1; i >= categories.size(); i--) if (nodes.get(i).contains(x, y)) { hit = nodes.get(i); break; }
        hovered = hit == null ? "" : hit.id();
        // Misses close the board only after the grace period: with the last hit at 1000, a miss at
        // 1150 keeps it open and a miss at 1200 cancels.
        if (hit == null) { if (now - lastInside > HOVER_GRACE_MS) cancel(); return; }
        lastInside = now;
        // Switching to another category drops the open submenus; hovering the already open
        // category again keeps them.
        if (hit.action() == null) { if (active != hit.category()) frames.clear(); active = hit.category(); }
        else if (hit.action().enabled() && hit.action().children() != null) {
            // Hovering an already open parent only closes the rings beyond its submenu.
            if (hit.ancestor() >= 0) { while (frames.size() > hit.depth() + 1) frames.removeLast(); return; }
            var children = List.copyOf(hit.action().children().get());
            while (frames.size() > hit.depth()) frames.removeLast();
            // A PAGE action swaps the entries of the ring it sits in, keeping that frame's owner
            // and angle; on the root ring no frame remains after trimming, so it opens a new one.
            if (hit.action().type() == BoardAction.Type.PAGE && !frames.isEmpty()) { var frame = frames.getLast(); frames.set(frames.size() - 1, new Frame(frame.owner(), frame.direction(), children)); }
            else frames.add(new Frame(hit.action(), hit.menu().entryAngle(hit.entry()), children));
            // The guard keeps the rebuilt rings steady while the pointer stays on this node.
            transitionGuard = hit;
        } else { while (frames.size() > hit.depth()) frames.removeLast(); if (hit.action().leaf()) selected = hit.action(); }
    }

    /**
     * Returns the pending leaf action, or null, and closes the board either way.
     */
    public BoardAction takeSelection() { var action = selected; cancel(); return action; }
    /**
     * lastInside is left as is; only the open menu, selection, hover id and guard are reset.
     */
    public void cancel() { active = -1; selected = null; hovered = ""; frames.clear(); transitionGuard = null; }
}
