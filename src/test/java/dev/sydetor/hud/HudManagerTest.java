package dev.sydetor.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sydetor.board.BoardAnchorLayout;
import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudManagerTest {
    private final Minecraft client = Minecraft.getInstance();
    private final int width = client.getWindow().getGuiScaledWidth(), height = client.getWindow().getGuiScaledHeight();

    /** The host is one for all tests: each test leaves the server and closes its screen. */
    @AfterEach
    void leave() { client.disconnect(); }

    private static HudWidget find(List<HudWidget> widgets, String id) {
        return widgets.stream().filter(widget -> widget.id.equals(id)).findFirst().orElseThrow();
    }

    @Test
    void editorArrangesMovesUndoesAndSavesTheLayout(@TempDir Path folder) {
        client.joinServer("mixelpixel.net");
        JsonStorage storage = new JsonStorage(folder);
        HudManager hud = new HudManager(storage);
        client.gui.setScreen(new HudEditorScreen(hud, FunctionBoardConfig.load(storage), storage));

        // The editor frames hidden widgets too; Compact puts the money widget against the right margin.
        hud.applyPreset("Minimal", width, height);
        assertTrue(client.render(0, 0).drawn().contains("Money · hidden"));
        hud.applyPreset("Compact", width, height);
        HudWidget money = find(hud.widgets(), "money");
        assertEquals(width - 4, money.screenX(width) + money.renderedWidth());

        // Drag the added chat panel 30 right and 20 down in the editor.
        HudWidget chat = hud.add(HudWidgetType.NORMAL_CHAT);
        int x = chat.screenX(width), y = chat.screenY(height);
        client.click(x + 10, y + 10, 0);
        client.drag(x + 40, y + 30, 0);
        client.release(x + 40, y + 30, 0);
        assertEquals(x + 30, find(hud.widgets(), chat.id).screenX(width));
        assertEquals(y + 20, find(hud.widgets(), chat.id).screenY(height));
        assertEquals("Custom", hud.layout().preset);
        HudLayout saved = storage.load("hud-layout.json", HudLayout.class, HudLayout::new);
        assertEquals(x + 30, find(saved.widgets, chat.id).screenX(width));

        hud.undo();
        assertEquals(x, find(hud.widgets(), chat.id).screenX(width));

        // The Custom set keeps the widgets; a later edit counts as unsaved until saved again.
        hud.saveCustom();
        assertFalse(hud.unsavedEdits());
        find(hud.widgets(), chat.id).visible = false;
        hud.changed();
        assertTrue(hud.unsavedEdits());
        hud.applyPreset("Default", width, height);
        hud.applyPreset("Custom", width, height);
        assertTrue(find(hud.widgets(), chat.id).visible);
    }

    @Test
    void boardModeMovesAndScalesAnchorsIntoTheConfig(@TempDir Path folder) {
        client.joinServer("mixelpixel.net");
        JsonStorage storage = new JsonStorage(folder);
        HudEditorScreen editor = new HudEditorScreen(new HudManager(storage), FunctionBoardConfig.load(storage), storage);
        client.gui.setScreen(editor);
        // "Board" is the third of four buttons in the toolbar's second row (panel 380 wide, bottom-centred).
        int left = (width - 380) / 2;
        client.click(left + 8 + 2 * 92 + 40, height - 28 - 48 + 20 + 24 + 10, 0);
        assertTrue(editor.isEditingBoard());
        assertTrue(HudManager.hideVanillaChat());

        double homeX = .25 * width, homeY = .65 * height;
        client.click(homeX, homeY, 0);
        client.drag(width / 2.0, height / 4.0, 0);
        client.release(width / 2.0, height / 4.0, 0);
        client.scroll(width / 2.0, height / 4.0, 1);
        BoardAnchorLayout home = FunctionBoardConfig.load(storage).anchors.stream().filter(anchor -> anchor.id.equals("home")).findFirst().orElseThrow();
        assertEquals(.5, home.x, 1e-9);
        assertEquals(.25, home.y, 1e-9);
        assertEquals(1.1, home.scale, 1e-9);
    }

    @Test
    void chatLineReachesVisiblePanelAndScrolls(@TempDir Path folder) {
        client.joinServer("mixelpixel.net");
        HudManager hud = new HudManager(new JsonStorage(folder));
        HudWidget panel = hud.add(HudWidgetType.NORMAL_CHAT);
        for (int i = 1; i <= 20; i++) assertTrue(hud.routeMessage(Component.literal("Steve » line " + i), true, i));

        // On the HUD the panel shows the newest nine lines that fit.
        List<String> frame = client.render(0, 0).drawn();
        assertTrue(frame.contains("Steve » line 20"));
        assertTrue(frame.contains("Steve » line 12"));
        assertFalse(frame.contains("Steve » line 11"));

        // With chat open, the wheel scrolls three lines per step, clamped at the oldest and newest line.
        client.gui.setScreen(new ChatScreen(""));
        hud.chatOpened();
        double mouseX = panel.screenX(width) + 10, mouseY = panel.screenY(height) + 10;
        hud.scrollChat(mouseX, mouseY, 1);
        assertEquals(List.of("Steve » line 9", "Steve » line 17"), firstAndLast(hud, mouseX, mouseY));
        hud.scrollChat(mouseX, mouseY, 100);
        assertEquals(List.of("Steve » line 1", "Steve » line 9"), firstAndLast(hud, mouseX, mouseY));
        hud.scrollChat(mouseX, mouseY, -100);
        assertEquals(List.of("Steve » line 12", "Steve » line 20"), firstAndLast(hud, mouseX, mouseY));
    }

    /** The first and last rows the chat screen's hit test would see under the mouse. */
    private List<String> firstAndLast(HudManager hud, double mouseX, double mouseY) {
        List<String> rows = new ArrayList<>();
        hud.captureChat((alignment, x, y, parameters, text) -> rows.add(FormattedCharSequence.plain(text)), mouseX, mouseY);
        return List.of(rows.getFirst(), rows.getLast());
    }

    @Test
    void sidebarFillsMoneyAndPlotWidgets(@TempDir Path folder) {
        client.joinServer("mixelpixel.net");
        new HudManager(new JsonStorage(folder));
        Scoreboard scoreboard = client.level.getScoreboard();
        Objective sidebar = scoreboard.addObjective("sidebar", Component.literal("MIXEL"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
        scoreboard.setScore(sidebar, "a", 2, Component.literal("Geld: 12.345,67 ⛀"));
        scoreboard.setScore(sidebar, "b", 1, Component.literal("Plot: Sonnental"));
        List<String> frame = client.render(0, 0).drawn();
        assertTrue(frame.contains("12.345,67 ⛀"));
        assertTrue(frame.contains("Sonnental"));

        // A sidebar being rewritten keeps the last values for a moment.
        scoreboard.resetScores(sidebar);
        assertTrue(client.render(0, 0).drawn().contains("12.345,67 ⛀"));

        // Rows of one score stand in the sidebar's name order: Plot Info, Sonnental, then the owner.
        scoreboard.setScore(sidebar, "3", 0, Component.literal("Builder_7"));
        scoreboard.setScore(sidebar, "1", 0, Component.literal("Plot Info"));
        scoreboard.setScore(sidebar, "2", 0, Component.literal("Sonnental"));
        assertEquals("Builder_7", HudInfoSource.read(client).plotOwner());
    }

    @Test
    void rulesOfCacheAndWidgets() {
        // The cache keeps a value missing from a fresh read for five seconds, then drops it.
        HudInfoCache cache = new HudInfoCache();
        HudInfoSource.Snapshot empty = HudInfoSource.parse(List.of());
        cache.update(HudInfoSource.parse(List.of("Geld: 5,00", "Plot: Wald")), 0);
        assertEquals("5,00", cache.update(empty, 5000).money());
        assertNull(cache.update(empty, 5001).plot());
        cache.update(HudInfoSource.parse(List.of("Geld: 5,00")), 6000);
        cache.clear();
        assertNull(cache.update(empty, 6001).money());

        // A widget moved past the screen stays on it; snapping lands near edges on the edge.
        HudWidget widget = new HudWidget("money_2", HudWidgetType.MONEY, 0, 0, 150, 40, 1);
        widget.moveTo(-50, 9999, 400, 200, false);
        assertEquals(List.of(0, 160), List.of(widget.screenX(400), widget.screenY(200)));
        widget.moveTo(247, 3, 400, 200, true);
        assertEquals(List.of(250, 0), List.of(widget.screenX(400), widget.screenY(200)));

        // A widget whose type no longer loads gets it back from its id, and bad numbers are repaired.
        HudWidget loaded = new HudWidget();
        loaded.id = "market_chat_3";
        loaded.scale = Double.NaN;
        loaded.width = 0;
        loaded.validate();
        assertEquals(HudWidgetType.MARKET_CHAT, loaded.type);
        assertEquals(1, loaded.scale);
        assertEquals(1, loaded.width);
    }
}
