// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final Map<String, Event<?>> events = new HashMap<>();
    private AbstractWidget focused;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    protected void init() {}
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { minecraft.gui.setScreen(null); }

    /** Host: lays the screen out at a size, then tells the init listeners. */
    public final void init(Minecraft client, int width, int height) {
        minecraft = client; font = client.font; this.width = width; this.height = height;
        events.clear();
        rebuildWidgets();
        // Only the after-init listeners run; Fabric also fires its before-init event, which this
        // stub skips.
        ScreenEvents.AFTER_INIT.listeners().forEach(listener -> listener.afterInit(client, this, width, height));
    }

    protected void rebuildWidgets() { widgets.clear(); focused = null; init(); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }

    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256 && shouldCloseOnEsc()) { onClose(); return true; }
        // Past Escape (256), keys reach only the focused widget; the real screen also moves focus
        // with Tab and the arrow keys.
        return focused != null && focused.keyPressed(event);
    }

    public boolean keyReleased(KeyEvent event) { return false; }
    public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }
    public void mouseMoved(double x, double y) {}

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event, doubled)) { setFocused(widget); return true; }
        }
        return false;
    }

    /**
     * Scroll, drag, release and key release are dropped here, where the real screen passes them on
     * to its widgets.
     */
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }
    public boolean mouseReleased(MouseButtonEvent event) { return false; }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** Host: the events that mods registered on this screen since its last init. */
    @SuppressWarnings("unchecked")
    public <T> Event<T> event(String name) { return (Event<T>) events.computeIfAbsent(name, ignored -> new Event<>()); }

    /** Host: one frame, background, screen, then the after-render listeners. */
    public void renderFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractBackground(graphics, mouseX, mouseY, delta);
        extractRenderState(graphics, mouseX, mouseY, delta);
        ScreenEvents.afterRender(this).listeners().forEach(listener -> listener.afterRender(this, graphics, mouseX, mouseY, delta));
    }

    /** Host: input that the screen gets only when every allow listener agrees. */
    public void hostMouseClicked(MouseButtonEvent event) {
        // Only the allow check runs; Fabric also fires before- and after-click events around the
        // screen's handler.
        if (ScreenMouseEvents.allowMouseClick(this).listeners().stream().allMatch(listener -> listener.allowMouseClick(this, event))) mouseClicked(event, false);
    }

    public void hostMouseScrolled(double x, double y, double horizontal, double vertical) {
        if (ScreenMouseEvents.allowMouseScroll(this).listeners().stream().allMatch(listener -> listener.allowMouseScroll(this, x, y, horizontal, vertical))) mouseScrolled(x, y, horizontal, vertical);
    }

    public void hostKeyPressed(KeyEvent event) {
        if (ScreenKeyboardEvents.allowKeyPress(this).listeners().stream().allMatch(listener -> listener.allowKeyPress(this, event))) keyPressed(event);
    }

    public void hostCharTyped(CharacterEvent event) {
        if (ScreenKeyboardEvents.allowCharType(this).listeners().stream().allMatch(listener -> listener.allowCharType(this, event))) charTyped(event);
    }
}
