/*
 * Owns the persisted HUD layout and draws its widgets each frame, tying the layout to chat
 * routing, the chat panels and cached server info. The constructor loads and validates the layout
 * from hud-layout.json, saves it if validation migrated it, records itself in a static field and
 * registers a HUD element that renders only with no screen open and on the detected server. The
 * static hide and interactiveChat queries read that static instance. Each layout-editing method
 * here ends in changed() or save(), so the layout is validated and written out after every edit.
 */
package dev.sydetor.hud;

import dev.sydetor.market.MarketModels;
import dev.sydetor.mixelpixel.MixelPixelServerDetector;
import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class HudManager {
    /**
     * Set by the most recently constructed manager and never cleared; while it is unset, the
     * static queries return false or null.
     */
    private static HudManager active;
    private final JsonStorage storage;
    private final HudChatRouter chat = new HudChatRouter();
    private final HudChatPanels chatPanels = new HudChatPanels();
    private final HudInfoCache infoCache = new HudInfoCache();
    private HudLayout layout;
    private MarketModels.DealCandidate deal;
    /**
     * render() passes a flag that stays true for 7000 ms after this time.
     */
    private long dealShownAt;
    /**
     * Both start at -1, so the first render always sees a size change and fits and arranges the
     * layout.
     */
    private int lastScreenWidth = -1;
    private int lastScreenHeight = -1;
    /**
     * Compared by identity with client.level, so cached info is cleared whenever the world object
     * changes.
     */
    private Object lastWorld;

    public HudManager(JsonStorage storage) {
        this.storage = storage;
        layout = storage.load("hud-layout.json", HudLayout.class, () -> HudLayout.preset("Default"));
        int version = layout.version;
        layout.validate();
        // Persist layouts that validate() migrated to a newer version.
        if (layout.version != version) save();
        active = this;
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("sydetor", "widgets"), (graphics, delta) -> {
            Minecraft client = Minecraft.getInstance();
            if (client.gui.screen() != null || !MixelPixelServerDetector.connected(client)) return;
            render(graphics, client, false);
        });
    }

    /**
     * True on the server with no screen, the chat screen or the HUD editor open, whether or not a
     * scoreboard widget is visible.
     */
    public static boolean hideVanillaSidebar() {
        HudManager active = HudManager.active;
        if (active == null) return false;
        Minecraft client = Minecraft.getInstance();
        return MixelPixelServerDetector.connected(client) && (
                client.gui.screen() instanceof HudEditorScreen || client.gui.screen() instanceof ChatScreen ||
                client.gui.screen() == null);
    }

    /**
     * Editing the board in the HUD editor always hides vanilla chat. Otherwise it is hidden only
     * with no screen open, on the server, and with at least one visible chat-type widget.
     */
    public static boolean hideVanillaChat() {
        HudManager active = HudManager.active;
        if (active == null) return false;
        Minecraft client = Minecraft.getInstance();
        if (client.gui.screen() instanceof HudEditorScreen editor && editor.isEditingBoard()) return true;
        if (client.gui.screen() != null || !MixelPixelServerDetector.connected(client)) return false;
        Set<HudWidgetType> panels = active.widgets().stream()
                .filter(widget -> widget.visible && widget.type.chat()).map(widget -> widget.type)
                .collect(Collectors.toSet());
        return !panels.isEmpty();
    }

    public static HudManager interactiveChat() {
        if (active != null && MixelPixelServerDetector.connected(Minecraft.getInstance()) &&
                !active.visibleChatPanels().isEmpty()) return active;
        return null;
    }

    private Set<HudWidgetType> visibleChatPanels() {
        return widgets().stream().filter(widget -> widget.visible && widget.type.chat())
                .map(widget -> widget.type).collect(Collectors.toSet());
    }

    public void chatOpened() { chatPanels.reset(); }

    public void captureChat(ActiveTextCollector collector, double mouseX, double mouseY) {
        Minecraft client = Minecraft.getInstance();
        // The router's visible set is refreshed before focusing so routing follows current widget
        // visibility; nothing is captured when focusAt yields null.
        chat.setVisiblePanels(visibleChatPanels());
        var panel = chatPanels.focusAt(widgets(), mouseX, mouseY, client.getWindow().getGuiScaledWidth(),
                client.getWindow().getGuiScaledHeight());
        if (panel != null) chatPanels.capture(collector, client, panel, chat);
    }

    public void scrollChat(double mouseX, double mouseY, double scrollY) {
        chat.setVisiblePanels(visibleChatPanels());
        // A zero scroll is ignored, but the visible set is still refreshed.
        if (scrollY != 0) chatPanels.scrollAt(Minecraft.getInstance(), widgets(), chat, mouseX, mouseY, scrollY);
    }

    public void pageChat(boolean up) { chatPanels.page(widgets(), up); }

    public HudLayout layout() { return layout; }
    public List<HudWidget> widgets() { return layout.widgets; }
    public HudChatRouter chat() { return chat; }
    /**
     * validate() runs before encoding, so every save writes repaired data.
     */
    public void save() { layout.validate(); storage.save("hud-layout.json", storage.encode(layout)); }
    /**
     * Any edit detaches the layout from its preset name, which also stops render() from
     * re-arranging it on resize; basePreset is left alone for per-widget defaults.
     */
    public void changed() { layout.preset = "Custom"; save(); }

    /**
     * The lowest unused number for the type fills gaps left by removed widgets, and it sets both
     * the id and the cascade offset.
     */
    public HudWidget add(HudWidgetType type) {
        HudWidget widget = HudLayout.newWidget(type, freeSuffix(type));
        widgets().add(widget);
        changed();
        return widget;
    }

    public HudWidget duplicate(HudWidget source, int screenWidth, int screenHeight) {
        HudWidget copy = source.copy();
        // The copy gets a fresh id, is unlocked, goes above every other widget and sits 12 pixels
        // right and down from the source.
        copy.id = source.type.name().toLowerCase() + "_" + freeSuffix(source.type);
        copy.locked = false;
        copy.zIndex = topLayer() + 1;
        copy.moveTo(source.screenX(screenWidth) + 12, source.screenY(screenHeight) + 12,
                screenWidth, screenHeight, false);
        widgets().add(copy);
        changed();
        return copy;
    }

    /**
     * Counts up from 1 until an id is free; with money_1 and money_3 present, it returns 2.
     */
    private int freeSuffix(HudWidgetType type) {
        int suffix = 1;
        while (containsId(type.name().toLowerCase() + "_" + suffix)) suffix++;
        return suffix;
    }

    /**
     * Both return 0 for an empty list.
     */
    public int topLayer() { return widgets().stream().mapToInt(widget -> widget.zIndex).max().orElse(0); }
    public int bottomLayer() { return widgets().stream().mapToInt(widget -> widget.zIndex).min().orElse(0); }
    public boolean removable(HudWidget widget) { return !HudLayout.builtIn(widget); }

    /**
     * Built-in ids are refused with false, and nothing is saved.
     */
    public boolean remove(HudWidget widget) {
        if (!removable(widget)) return false;
        widgets().remove(widget);
        changed();
        return true;
    }

    private boolean containsId(String id) {
        return widgets().stream().anyMatch(widget -> id.equals(widget.id));
    }

    /**
     * The current state is snapshotted first so the switch can be undone. "Custom" restores a copy
     * of the saved set, or keeps the current widgets when none was saved. Any other name replaces
     * the widgets with a freshly arranged preset; an unknown name is built like Default, and
     * validate() inside save() then resets basePreset to "Default".
     */
    public void applyPreset(String name, int width, int height) {
        layout.rememberForUndo();
        if ("Custom".equals(name)) {
            if (!layout.savedCustom.isEmpty()) layout.widgets = new ArrayList<>(HudLayout.copy(layout.savedCustom));
        } else {
            layout.widgets = HudLayout.preset(name, width, height).widgets;
            layout.basePreset = name;
        }
        layout.preset = name;
        save();
    }

    public boolean hasSavedCustom() { return !layout.savedCustom.isEmpty(); }
    /**
     * Checked only under the Custom preset. Widgets are compared pairwise by their encoded form,
     * so the same widgets in a different order count as unsaved.
     */
    public boolean unsavedEdits() {
        if (!"Custom".equals(layout.preset)) return false;
        if (layout.savedCustom.size() != widgets().size()) return true;
        for (int i = 0; i < widgets().size(); i++) {
            if (!storage.encode(widgets().get(i)).equals(storage.encode(layout.savedCustom.get(i)))) return true;
        }
        return false;
    }
    public void undo() { layout.undo(); save(); }
    /**
     * Resets from the base preset's version of this widget, then marks the layout Custom.
     */
    public void resetWidget(HudWidget widget, int screenWidth, int screenHeight) {
        widget.resetAll(layout.defaultsFor(widget, screenWidth, screenHeight));
        changed();
    }
    public HudWidget defaultsFor(HudWidget widget, int screenWidth, int screenHeight) {
        return layout.defaultsFor(widget, screenWidth, screenHeight);
    }
    /**
     * Saving the current widgets also makes Custom the active preset.
     */
    public void saveCustom() { layout.savedCustom = new ArrayList<>(HudLayout.copy(widgets())); layout.preset = "Custom"; save(); }
    public void resetOffscreen(int screenWidth, int screenHeight) { layout.resetOffscreen(screenWidth, screenHeight); changed(); }
    public boolean hasVisible(HudWidgetType type) { return widgets().stream().anyMatch(widget -> widget.type == type && widget.visible); }
    public void offerDeal(MarketModels.DealCandidate found) { deal = found; dealShownAt = System.currentTimeMillis(); }

    /**
     * Drops everything tied to one server session but keeps the layout.
     */
    public void clearSession() { chat.clear(); chatPanels.reset(); deal = null; infoCache.clear(); lastWorld = null; }

    /**
     * Every message is stored under its category even when no panel shows it.
     */
    public boolean routeMessage(Component message, boolean foreignSignedChat, long timestamp) {
        HudWidgetType category = HudChatRouter.classify(message.getString(), foreignSignedChat);
        chat.add(category, message, timestamp);
        // True when a visible chat panel takes this category.
        return HudChatRouter.targetFor(category, visibleChatPanels()) != null;
    }

    public void render(GuiGraphicsExtractor graphics, Minecraft client, boolean editor) {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        // On the first frame or after a resize: shrink oversized widgets, re-arrange if the preset
        // is still a named one, and save only when something changed. A Custom layout keeps its
        // positions.
        if (screenWidth != lastScreenWidth || screenHeight != lastScreenHeight) {
            lastScreenWidth = screenWidth;
            lastScreenHeight = screenHeight;
            boolean changed = layout.fitOversizedWidgets(screenWidth, screenHeight);
            // Re-run the preset placement for the current GUI size after the screen size changes.
            if (HudLayout.PRESETS.contains(layout.preset)) {
                layout.arrange(screenWidth, screenHeight);
                changed = true;
            }
            if (changed) save();
        }
        if (client.level != lastWorld) {
            infoCache.clear();
            lastWorld = client.level;
        }
        HudInfoSource.Snapshot info = infoCache.update(HudInfoSource.read(client), System.currentTimeMillis());
        chat.setVisiblePanels(visibleChatPanels());
        // Widgets draw in ascending zIndex, so higher layers paint over lower ones; the sort is
        // stable, so equal layers keep their list order.
        widgets().stream().sorted(Comparator.comparingInt(widget -> widget.zIndex)).forEach(widget -> {
            // With the chat screen open outside the editor, chat widgets are drawn by the
            // interactive panels instead of the normal renderer.
            if (!editor && widget.type.chat() && client.gui.screen() instanceof ChatScreen) {
                chatPanels.render(graphics, client, widget, chat);
            } else {
                // The flag after deal is true for 7 seconds after offerDeal().
                HudWidgetRenderer.render(graphics, client, widget, info, chat, deal, System.currentTimeMillis() - dealShownAt < 7000, editor);
            }
        });
    }
}
