/*
 * Shows a hold-to-open radial board over the game without pausing it. While the menu key is held,
 * the mouse position drives the controller's hover, and releasing the key picks the hovered entry;
 * the same happens if a tick finds the key no longer physically held. Every input and render pass
 * divides GUI coordinates by the fit scale before calling the controller, because the board is
 * laid out in unscaled space. Closing has two phases: closeBoard records the time and any pending
 * action, then tick waits 70 ms for the fade-out before it removes the screen and runs a pending
 * leaf action.
 */
package dev.sydetor.ui;

import dev.sydetor.board.BoardAction;
import dev.sydetor.board.FunctionBoard;
import dev.sydetor.board.FunctionBoardController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class FunctionBoardScreen extends Screen {
    private final FunctionBoardController board;
    private final KeyMapping menuKey;
    private final BooleanSupplier physicallyHeld;
    private final Runnable onReleased;
    /**
     * Per-node easing for hover or active emphasis, keyed by node id and created lazily on first
     * render; entries are never removed.
     */
    private final Map<String, UiAnim> highlights = new HashMap<>();
    /**
     * Time each category:depth layer became visible, which drives that ring's 120 ms grow-in.
     */
    private final Map<String, Long> appeared = new HashMap<>();
    /**
     * Layers drawn on the previous frame, so a layer only gets a fresh appearance time when it was
     * absent last frame.
     */
    private Set<String> visibleLayers = Set.of();
    private final long openedAt = System.currentTimeMillis();
    /**
     * Zero while the board is open; once set, hover updates stop and the fade-out starts.
     */
    private long closingAt;
    /**
     * Entry chosen on release; null when the board was cancelled.
     */
    private BoardAction pending;
    /**
     * Ensures the screen is cleared and the action run at most once, even though tick keeps being
     * called.
     */
    private boolean finished;

    public FunctionBoardScreen(FunctionBoard definition, KeyMapping menuKey,
                               BooleanSupplier physicallyHeld, Runnable onReleased) {
        super(Component.literal("Function Board"));
        board = new FunctionBoardController(definition, System::currentTimeMillis);
        this.menuKey = menuKey;
        this.physicallyHeld = physicallyHeld;
        this.onReleased = onReleased;
    }

    /**
     * Fits a 680×420 design into the screen with 12 px side and 16 px top and bottom margins,
     * capped at 1 and floored at 0.1. Example: 500×300 gives min(476/680≈0.70, 268/420≈0.64), so
     * 0.64; 1024×568 gives min(1.47, 1.28), which is capped to 1.
     */
    public static float layoutScale(int screenWidth, int screenHeight) {
        return (float) Math.max(0.1, Math.min(1, Math.min((screenWidth - 24.0) / 680, (screenHeight - 32.0) / 420)));
    }

    private float fit() { return layoutScale(width, height); }
    /**
     * Lays the board out again at the screen size divided by fit before hovering, so hover hits
     * line up with what is drawn. It is ignored once closing so the selection cannot change during
     * the fade.
     */
    private void hover(double screenX, double screenY) {
        if (closingAt == 0) {
            board.layout(width / fit(), height / fit());
            board.hover(screenX / fit(), screenY / fit());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void onClose() {
        closeBoard(false);
    }

    @Override
    public void tick() {
        // Polling the physical key state means a release that never arrives as a key event still
        // closes the board with a selection.
        if (closingAt == 0 && !physicallyHeld.getAsBoolean())
            closeBoard(true);
        // The 70 ms wait matches the fade length in extractRenderState.
        if (closingAt != 0 && !finished &&
                System.currentTimeMillis() - closingAt >= 70) {
            finished = true;
            // Because the screen is cleared before the action runs, any screen the action opens is
            // not closed again by this call.
            minecraft.gui.setScreen(null);
            // Only leaf actions run; selecting anything else just closes the board.
            if (pending != null && pending.leaf())
                pending.execute().run();
        }
    }

    private void closeBoard(boolean released) {
        // A second call is ignored, so pressing Esc and then releasing the key keeps the cancelled
        // null pending rather than taking a selection.
        if (closingAt != 0 || finished) return;
        pending = released ? board.selected() : null;
        closingAt = System.currentTimeMillis();
        if (released)
            onReleased.run();
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // Since shouldCloseOnEsc is false, Escape reaches this point and cancels through
        // closeBoard instead of the default close.
        if (key.key() == GLFW.GLFW_KEY_ESCAPE) {
            closeBoard(false);
            return true;
        }
        // Swallow presses of the menu key while the board is open.
        if (menuKey.matches(key)) return true;
        return super.keyPressed(key);
    }

    @Override
    public boolean keyReleased(KeyEvent key) {
        if (menuKey.matches(key)) {
            // The raw mouse position is in window pixels; dividing by the GUI scale gives the GUI
            // coordinates hover expects, so the hover reflects the exact moment of release.
            hover(minecraft.mouseHandler.xpos() / minecraft.getWindow().getGuiScale(),
                minecraft.mouseHandler.ypos() / minecraft.getWindow().getGuiScale());
            closeBoard(true);
            return true;
        }
        return super.keyReleased(key);
    }

    @Override
    public void mouseMoved(double x, double y) {
        hover(x, y);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        hover(click.x(), click.y());
        // Clicks only update the hover; selection happens on key release.
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        MixelTheme.backdrop(graphics, width, height, .32f);
    }

    private String shortLabel(FunctionBoardController.Node node) {
        // Anchors have no action and keep their label; a few actions get a shorter name to fit
        // inside the sector, and unknown ids fall back to the label.
        if (node.action() == null) return node.label();
        return switch (node.action().id()) {
            case "fullbright" -> "Fullbright";
            case "listings" -> "Listings";
            case "create-auction" -> "Create";
            case "own-listings" -> "Mine";
            case "add-home" -> "Add";
            default -> node.label();
        };
    }

    private String description(BoardAction action) {
        // Tooltip text for hovered actions; ids not listed fall back to the action's label.
        return switch (action.id()) {
            case "fullbright" -> "Toggle client brightness";
            case "hud" -> "Move and customize HUD widgets";
            case "settings" -> "Open Companion settings";
            case "listings" -> "View auction listings";
            case "create-auction" -> "Enter a price to create an auction";
            case "own-listings" -> "View your own listings";
            case "homes" -> "List your homes";
            case "add-home" -> "Save a new home";
            case "favourites" -> "Move outward to choose a saved home";
            default -> action.label();
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        // Hovering on every frame keeps the highlight current even when no mouse-move event
        // arrives.
        hover(mouseX, mouseY);
        float open = UiAnim.since(openedAt, 140);
        // The board fades in over 140 ms while open; after closing it fades from 1 to 0 over 70
        // ms, whatever the open progress was.
        float fade = closingAt == 0 ? open : 1 - UiAnim.since(closingAt, 70);
        var nodes = board.nodes();
        long now = System.currentTimeMillis();
        var layers = nodes.stream().filter(node -> node.menu() != null)
            .map(node -> node.category() + ":" + node.depth())
            .collect(Collectors.toSet());
        // A layer that disappears and later returns is stamped again, so it replays its grow-in.
        for (var layer : layers)
            if (!visibleLayers.contains(layer)) appeared.put(layer, now);
        visibleLayers = layers;
        graphics.pose().pushMatrix();
        graphics.pose().scale(fit(), fit());
        for (var node : nodes) {
            if (node.menu() == null) continue;
            var menu = node.menu();
            int color = board.categories().get(node.category()).color();
            float anchorScale = (float) board.definition().anchors().get(node.category()).scale();
            boolean hot = node.id().equals(board.hoveredId());
            float emphasis = highlights.computeIfAbsent(node.id(), ignored -> new UiAnim())
                .update(hot, 90);
            float entry = UiAnim.since(appeared.get(node.category() + ":" + node.depth()), 120);
            // Sectors grow from 92% to full size as the layer's entry ramp goes from 0 to 1.
            float growth = .92f + .08f * entry;
            float alpha = fade * entry;
            // Number of entries of this sweep that fit in a full turn; for example, a sweep of π/4
            // gives 8.
            int steps = (int) Math.round(Math.PI * 2 / menu.entrySweep());
            double rotation = menu.entryAngle(node.entry()) + Math.PI / 2;
            UiShapes.sector(graphics, (float) menu.centerX(), (float) menu.centerY(),
                (float) menu.innerRadius(), (float) menu.outerRadius(), steps, 1.5f,
                rotation, growth,
                MixelTheme.withAlpha(MixelTheme.mix(MixelTheme.SURFACE, color, emphasis * .30), .94 * alpha));
            UiShapes.arc(graphics, (float) menu.centerX(), (float) menu.centerY(), 1.5f,
                (float) menu.outerRadius(), steps, 1.5f, rotation, growth,
                MixelTheme.withAlpha(color, (.15 + emphasis * .8 +
                    (node.ancestor() >= 0 ? .30 : 0)) * alpha));
            // The icon and label are pulled toward the menu centre by the same growth factor, so
            // they move with the growing sector.
            float x = (float) (menu.centerX() + (node.x() - menu.centerX()) * growth);
            float y = (float) (menu.centerY() + (node.y() - menu.centerY()) * growth);
            UiIcons.draw(graphics, node.icon(), x, y - 6 * anchorScale, 13 * anchorScale,
                MixelTheme.withAlpha(node.action().enabled() ? color : MixelTheme.TEXT_DIM, alpha));
            // The label width is the arc length of one entry at the mid radius, minus 6 and capped
            // at 72. Example: radii 60 and 120 with a sweep of 0.5 give 90×0.5−6 = 39.
            int labelWidth = (int) Math.min(72, (menu.innerRadius() + menu.outerRadius()) / 2 *
                menu.entrySweep() - 6);
            String label = UiRenderer.clipSmall(font, shortLabel(node), labelWidth);
            UiRenderer.small(graphics, font, label,
                Math.round(x) - UiRenderer.smallWidth(font, label) / 2,
                Math.round(y + 8 * anchorScale), MixelTheme.withAlpha(MixelTheme.TEXT, alpha));
        }
        // Second pass over the nodes: action-less nodes are the category anchors. They are drawn
        // after the sectors so they sit on top, and they fade with the board only, without any
        // layer entry animation.
        for (var node : nodes) {
            if (node.action() != null) continue;
            int color = board.categories().get(node.category()).color();
            float anchorScale = (float) board.definition().anchors().get(node.category()).scale();
            boolean active = node.category() == board.activeCategory();
            float emphasis = highlights.computeIfAbsent(node.id(), ignored -> new UiAnim())
                .update(active, 90);
            float x = (float) node.x();
            float y = (float) node.y();
            UiShapes.circle(graphics, x, y, (18 + 2 * emphasis) * anchorScale,
                MixelTheme.withAlpha(
                    MixelTheme.mix(MixelTheme.SURFACE, color, emphasis * .20), .96 * fade));
            UiShapes.ring(graphics, x, y, (18 + 2 * emphasis) * anchorScale,
                MixelTheme.withAlpha(color, (.30 + .60 * emphasis) * fade), 0);
            UiIcons.draw(graphics, node.icon(), x, y, 19 * anchorScale,
                MixelTheme.withAlpha(color, fade));
            // The label sits closer to the anchor when its category is active (17 instead of 26,
            // scaled).
            int labelY = (int) y + (int) ((active ? 17 : 26) * anchorScale);
            UiRenderer.small(graphics, font, node.label(),
                (int) x - UiRenderer.smallWidth(font, node.label()) / 2, labelY,
                MixelTheme.withAlpha(0xFFA9B6BB, fade));
        }
        // The matrix is popped before the hint so the hint uses unscaled GUI coordinates and stays
        // pinned to the bottom of the screen.
        graphics.pose().popMatrix();
        String hint = "Hold " + menuKey.getTranslatedKeyMessage().getString() + " · Hover · Release to select    ESC · Cancel";
        UiRenderer.small(graphics, font, hint, width / 2 - UiRenderer.smallWidth(font, hint) / 2,
            height - 16, MixelTheme.withAlpha(0xFFA9B6BB, fade));
        // The tooltip is shown only while the board is open, and only for the hovered node that
        // has an action.
        if (closingAt == 0) {
            nodes.stream().filter(node -> node.action() != null
                    && node.id().equals(board.hoveredId())).findFirst()
                .ifPresent(node -> UiRenderer.tooltipNow(graphics, font,
                    Component.literal(description(node.action())), mouseX, mouseY));
        }
    }
}
