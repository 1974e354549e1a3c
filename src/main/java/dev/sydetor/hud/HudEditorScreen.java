/*
 * The HUD editor. It draws the HUD in editor mode, every widget framed and labelled, and a toolbar
 * at the bottom: the presets, saving the Custom layout, undo, adding a widget of any type,
 * bringing off-screen widgets back and, for the selected widget, show/hide, lock, duplicate,
 * remove, front/back and reset. A click selects the topmost widget under the mouse and dragging
 * moves it unless it is locked. Board mode shows the function board's anchors instead: dragging
 * moves one, scrolling over it resizes it, and each change is saved into FunctionBoardConfig.
 * Every edit takes an undo snapshot first, and most end in rebuildWidgets so the buttons show
 * the new state.
 */
package dev.sydetor.hud;

import dev.sydetor.board.BoardAnchorLayout;
import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.ui.FunctionBoardScreen;
import dev.sydetor.ui.MixelButton;
import dev.sydetor.ui.MixelTheme;
import dev.sydetor.ui.UiRenderer;
import dev.sydetor.ui.UiShapes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class HudEditorScreen extends Screen {
    private static final int ROW = 24;
    private final HudManager hud;
    private final FunctionBoardConfig config;
    private final JsonStorage storage;
    /** The selected widget's id; ids survive undo, which replaces the widget objects. */
    private String selected;
    private HudWidget dragging;
    private BoardAnchorLayout draggingAnchor;
    /** The mouse position inside the dragged widget when it was grabbed. */
    private int grabX, grabY;
    /** True once a drag has moved its widget, so a plain click neither snapshots nor saves. */
    private boolean moved;
    private boolean adding, board;

    public HudEditorScreen(HudManager hud, FunctionBoardConfig config, JsonStorage storage) {
        super(Component.literal("HUD Editor"));
        this.hud = hud;
        this.config = config;
        this.storage = storage;
    }

    public boolean isEditingBoard() { return board; }
    @Override public boolean isPauseScreen() { return false; }

    private HudWidget selected() { return hud.widgets().stream().filter(widget -> widget.id.equals(selected)).findFirst().orElse(null); }
    private int rows() { return board ? 1 : selected() == null ? 2 : 3; }
    private int panelW() { return Math.min(380, width - 16); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return height - 28 - rows() * ROW; }

    @Override protected void init() {
        int y = top() + 20;
        if (board) {
            row(y, button("Widgets", b -> { board = false; rebuildWidgets(); }).icon("‹"), button("Done", b -> onClose()).ghost());
            return;
        }
        HudLayout layout = hud.layout();
        List<MixelButton> presets = row(y,
                preset("Default", layout), preset("Compact", layout), preset("Minimal", layout), preset("Custom", layout),
                button(hud.unsavedEdits() ? "Save •" : "Save", b -> { hud.saveCustom(); rebuildWidgets(); }).primary()
                        .tooltip("Save these widgets as your Custom layout"),
                button("Undo", b -> { hud.undo(); rebuildWidgets(); }).icon("↻"));
        presets.get(3).active = hud.hasSavedCustom();
        presets.get(5).active = layout.canUndo();
        row(y + ROW, button("Add", b -> { adding = !adding; rebuildWidgets(); }).icon("+").selected(adding),
                button("Bring back", b -> edit(() -> hud.resetOffscreen(width, height))).tooltip("Move off-screen widgets back onto the screen"),
                button("Board", b -> openBoard()).icon("◇").tooltip("Move and resize the function board's anchors"),
                button("Done", b -> onClose()).ghost());
        HudWidget widget = selected();
        if (widget != null) {
            row(y + 2 * ROW, button(widget.visible ? "Hide" : "Show", b -> edit(() -> { widget.visible = !widget.visible; hud.changed(); })),
                    button(widget.locked ? "Unlock" : "Lock", b -> edit(() -> { widget.locked = !widget.locked; hud.changed(); })),
                    button("Copy", b -> edit(() -> selected = hud.duplicate(widget, width, height).id)).tooltip("Duplicate"),
                    button("Remove", b -> edit(() -> { if (hud.remove(widget)) selected = null; })).danger(),
                    button("Front", b -> edit(() -> { widget.zIndex = hud.topLayer() + 1; hud.changed(); })).icon("↑"),
                    button("Back", b -> edit(() -> { widget.zIndex = hud.bottomLayer() - 1; hud.changed(); })).icon("↓"),
                    button("Reset", b -> edit(() -> hud.resetWidget(widget, width, height))))
                    .get(3).active = hud.removable(widget);
        }
        if (adding) {
            // A 3 by 3 grid above the toolbar; a type already visible somewhere is marked.
            HudWidgetType[] types = HudWidgetType.values();
            int each = (panelW() - 24) / 3;
            for (int i = 0; i < types.length; i++) {
                HudWidgetType type = types[i];
                addRenderableWidget(button(type.label(), b -> { adding = false; edit(() -> selected = hud.add(type).id); })
                        .selected(hud.hasVisible(type)).bounds(left() + 8 + i % 3 * (each + 4), top() - 74 + i / 3 * ROW, each, 20).build());
            }
        }
    }

    private static MixelButton.Builder button(String label, Consumer<MixelButton> press) { return MixelButton.styled(Component.literal(label), press); }

    private MixelButton.Builder preset(String name, HudLayout layout) {
        return button(name, b -> { hud.applyPreset(name, width, height); rebuildWidgets(); }).selected(name.equals(layout.preset));
    }

    /** Lays the buttons out side by side across the panel, 4 px apart. */
    private List<MixelButton> row(int y, MixelButton.Builder... buttons) {
        int each = (panelW() - 16 - 4 * (buttons.length - 1)) / buttons.length;
        List<MixelButton> built = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) built.add(addRenderableWidget(buttons[i].bounds(left() + 8 + i * (each + 4), y, each, 20).build()));
        return built;
    }

    private void edit(Runnable change) {
        hud.layout().rememberForUndo();
        change.run();
        rebuildWidgets();
    }

    /** Anchors missing from the config are added at their built-in place so each can be moved. */
    private void openBoard() {
        config.validateAnchors();
        for (BoardAnchorLayout anchor : BoardAnchorLayout.defaults())
            if (config.anchors.stream().noneMatch(saved -> saved.id.equals(anchor.id))) config.anchors.add(anchor);
        board = true;
        adding = false;
        selected = null;
        rebuildWidgets();
    }

    /** The anchor's radius on screen, matching the board's 46 px diameter at its fit scale. */
    private float radius(BoardAnchorLayout anchor) { return (float) (23 * anchor.scale * FunctionBoardScreen.layoutScale(width, height)); }

    private BoardAnchorLayout anchorAt(double x, double y) {
        return config.anchors.stream().filter(anchor -> Math.hypot(x - anchor.x * width, y - anchor.y * height) <= radius(anchor))
                .findFirst().orElse(null);
    }

    /** The toolbar and, while open, the add grid above it. */
    private boolean inPanel(double x, double y) { return x >= left() && x < left() + panelW() && y >= top() - (adding ? 80 : 0); }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (super.mouseClicked(event, doubled)) return true;
        if (event.button() != 0 || inPanel(event.x(), event.y())) return false;
        if (board) return (draggingAnchor = anchorAt(event.x(), event.y())) != null;
        // The topmost widget under the mouse, hidden ones included since the editor shows them.
        HudWidget hit = hud.widgets().stream().filter(widget -> event.x() >= widget.screenX(width)
                        && event.x() < widget.screenX(width) + widget.renderedWidth() && event.y() >= widget.screenY(height)
                        && event.y() < widget.screenY(height) + widget.renderedHeight())
                .max(Comparator.comparingInt(widget -> widget.zIndex)).orElse(null);
        selected = hit == null ? null : hit.id;
        dragging = hit == null || hit.locked ? null : hit;
        if (hit != null) { grabX = (int) event.x() - hit.screenX(width); grabY = (int) event.y() - hit.screenY(height); }
        adding = false;
        moved = false;
        rebuildWidgets();
        return hit != null;
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingAnchor != null) {
            draggingAnchor.x = event.x() / width;
            draggingAnchor.y = event.y() / height;
            draggingAnchor.validate();
            return true;
        }
        if (dragging == null) return false;
        if (!moved) hud.layout().rememberForUndo();
        moved = true;
        dragging.moveTo((int) event.x() - grabX, (int) event.y() - grabY, width, height, hud.layout().snapToEdges);
        return true;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingAnchor != null) config.save(storage);
        if (moved) { hud.changed(); rebuildWidgets(); }
        boolean handled = draggingAnchor != null || dragging != null;
        draggingAnchor = null;
        dragging = null;
        moved = false;
        return handled;
    }

    /** In board mode, each wheel step over an anchor changes its scale by 0.1. */
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        BoardAnchorLayout anchor = board && vertical != 0 ? anchorAt(x, y) : null;
        if (anchor == null) return false;
        anchor.scale += Math.signum(vertical) * 0.1;
        anchor.validate();
        config.save(storage);
        return true;
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        MixelTheme.backdrop(g, width, height, board ? .32f : .12f);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        String hint;
        if (board) {
            for (BoardAnchorLayout anchor : config.anchors) {
                float x = (float) (anchor.x * width), y = (float) (anchor.y * height), r = radius(anchor);
                int accent = anchor == draggingAnchor ? MixelTheme.GOLD : MixelTheme.CYAN;
                UiShapes.circle(g, x, y, r, MixelTheme.SURFACE);
                UiShapes.ring(g, x, y, r, accent, 0);
                String label = Character.toUpperCase(anchor.id.charAt(0)) + anchor.id.substring(1);
                g.text(font, label, (int) x - font.width(label) / 2, (int) y - 4, MixelTheme.TEXT, false);
            }
            hint = "Drag an anchor to move it · scroll over it to resize";
        } else {
            hud.render(g, minecraft, true);
            HudWidget widget = selected();
            if (widget != null) g.outline(widget.screenX(width) - 1, widget.screenY(height) - 1, widget.renderedWidth() + 2,
                    widget.renderedHeight() + 2, MixelTheme.GOLD);
            hint = widget != null ? widget.type.label() + " · " + widget.id : "Preset " + hud.layout().preset + " · click a widget to select, drag to move";
        }
        int rowsHeight = 28 + rows() * ROW - 6;
        if (adding) MixelTheme.panel(g, left(), top() - 80, panelW(), 3 * ROW + 8, MixelTheme.GOLD);
        MixelTheme.panel(g, left(), top(), panelW(), rowsHeight, MixelTheme.GOLD);
        g.text(font, "HUD Editor", left() + 10, top() + 7, MixelTheme.TEXT, false);
        UiRenderer.small(g, font, UiRenderer.clipSmall(font, hint, panelW() - 90), left() + 80, top() + 8, 0xFFA9B6BB);
        super.extractRenderState(g, mx, my, delta);
    }
}
