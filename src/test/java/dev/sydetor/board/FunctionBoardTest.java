/*
 * Checks the function board controller, config storage and two helpers. Navigation runs on a
 * controller built from one category, holding a plain action and a submenu, laid out at 800 by 500
 * with a clock that always returns 0. The config test saves favourites and a command template
 * through JsonStorage and reloads them. The last test checks how chat links are split and which
 * hosts count as the game server.
 */
package dev.sydetor.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sydetor.links.ChatLinkifier;
import dev.sydetor.mixelpixel.MixelPixelServerDetector;
import dev.sydetor.persistence.JsonStorage;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FunctionBoardTest {
    @Test
    void hoverOpensSubmenuAndReleasePicksItsLeaf() {
        // The leaf's action sets this flag, so the test can tell that it ran.
        var visited = new AtomicBoolean();
        var visit = BoardAction.action("favourite:base", "Base", "☆", () -> visited.set(true));
        var home = new BoardCategory("home", "Home", "⌂", 0xFF7EDB8F, List.of(BoardAction.action("homes", "Homes", "⌂", () -> {}),
                BoardAction.submenu("favourites", "Favourites", "☆", () -> List.of(visit))));
        var board = new FunctionBoardController(FunctionBoard.configured(List.of(home), new FunctionBoardConfig()), () -> 0L);
        board.layout(800, 500);
        var anchor = board.nodes().getFirst();
        // Hovering the anchor spreads its actions as nodes.
        board.hover(anchor.x(), anchor.y());
        var submenu = node(board, "action:favourites");
        // Hovering a submenu opens its children but selects nothing.
        board.hover(submenu.x(), submenu.y());
        assertNull(board.selected());
        var leaf = node(board, "action:favourite:base");
        // The submenu's child is a node at depth 1.
        assertEquals(1, leaf.depth());
        board.hover(leaf.x(), leaf.y());
        // takeSelection returns the very action object that was built.
        assertSame(visit, board.takeSelection());
        visit.execute().run();
        assertTrue(visited.get());
        // Once the selection is taken, the board is back to its single anchor node.
        assertEquals(1, board.nodes().size());
    }

    private static FunctionBoardController.Node node(FunctionBoardController board, String id) {
        return board.nodes().stream().filter(node -> node.id().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void templateAndFavouriteOrderSurviveSaveAndLoad(@TempDir Path folder) {
        var storage = new JsonStorage(folder);
        // Loading from an empty folder gives defaults; with price 1500 the auction template
        // renders as "ah sell 1500".
        var config = FunctionBoardConfig.load(storage);
        assertEquals("ah sell 1500", BoardCommands.render(config.createAuctionCommand, Map.of("price", "1500")));
        config.visitHomeCommand = "/warp {name}";
        var first = config.add("Base", "base");
        var second = config.add("Farm", "farm");
        // Moving the first favourite up and the last one down both hit a list end, so the order
        // stays Base, Farm.
        config.move(first.id, -1);
        config.move(second.id, 1);
        assertEquals(List.of(first, second), config.ordered());
        // Base now moves down, giving Farm, Base, the order the reload must keep.
        config.move(first.id, 1);
        config.save(storage);

        var loaded = FunctionBoardConfig.load(storage);
        assertEquals("/warp {name}", loaded.visitHomeCommand);
        assertEquals(List.of("Farm", "Base"), loaded.ordered().stream().map(f -> f.displayName).toList());
        // Ids survive the reload as well as names.
        assertEquals(second.id, loaded.ordered().getFirst().id);
        // Three anchors are present after reloading, though the test added none.
        assertEquals(3, loaded.anchors.size());
    }

    @Test
    void linksBecomeClickableAndOnlyTheGameServerCounts() {
        var red = Style.EMPTY.withColor(0xFF0000);
        // The URL is appended inside the red literal, so it inherits red, and a period follows it
        // directly.
        var message = Component.empty().append(Component.literal("Shop: ").copy().setStyle(red).append("https://mixelpixel.net/shop."));
        var parts = new ArrayList<Map.Entry<String, Style>>();
        // visit walks the styled text runs in order, and each run's text and style are collected.
        ChatLinkifier.linkify(message).visit((style, text) -> { parts.add(Map.entry(text, style)); return Optional.empty(); }, Style.EMPTY);
        // The trailing period is split off the URL; only the URL run gains an open-URL click
        // event, and it keeps the red colour.
        assertEquals(List.of(Map.entry("Shop: ", red), Map.entry("https://mixelpixel.net/shop", red.withClickEvent(new ClickEvent.OpenUrl(URI.create("https://mixelpixel.net/shop")))),
                Map.entry(".", red)), parts);

        var client = Minecraft.getInstance();
        // A mixed-case host name with a port still counts as the game server.
        client.joinServer("Play.MixelPixel.net:25565");
        assertTrue(MixelPixelServerDetector.connected(client));
        client.joinServer("notmixelpixel.net");
        // A longer host name that merely ends with the same text does not count.
        assertFalse(MixelPixelServerDetector.connected(client));
    }
}
