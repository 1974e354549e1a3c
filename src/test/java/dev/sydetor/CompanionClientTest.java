/*
 * Runs one client session through the mod's main features. Holding R opens the radial board, where
 * the create-auction action is picked and its input screen sends the sell command. A chat line
 * from another player is drawn by the HUD chat panel, and running the listings action then opening
 * an auction screen shows the live overlay. A separate FunctionBoardController is laid out at the
 * board screen's size only to find where nodes sit, so the mouse can be moved onto them.
 */
package dev.sydetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sydetor.board.FunctionBoard;
import dev.sydetor.board.FunctionBoardController;
import dev.sydetor.hud.HudWidgetType;
import dev.sydetor.ui.BoardInputScreen;
import dev.sydetor.ui.FunctionBoardScreen;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class CompanionClientTest {
    @Test
    void startJoinsBoardChatAndAuctionOverlayToTheHost(@TempDir Path folder) throws Exception {
        System.setProperty("fabric.configDir", folder.toString());
        CompanionClient mod = new CompanionClient();
        mod.onInitializeClient();
        Minecraft client = Minecraft.getInstance();
        client.joinServer("mixelpixel.net");

        // Hold the board key, hover the auction anchor and its create-auction action, release there.
        client.pressKey(GLFW.GLFW_KEY_R, 0);
        client.tick();
        FunctionBoardScreen board = assertInstanceOf(FunctionBoardScreen.class, client.gui.screen());
        // Nodes are laid out in board units, and multiplying a node position by this scale gives
        // screen coordinates.
        float fit = FunctionBoardScreen.layoutScale(board.width, board.height);
        FunctionBoardController layout = new FunctionBoardController(FunctionBoard.configured(mod.categories(client), mod.config), () -> 0L);
        layout.layout(board.width / fit, board.height / fit);
        // The third node serves as the auction anchor; hovering it in the copy spreads its
        // actions, so the create-auction node can be found.
        var anchor = layout.nodes().get(2);
        layout.hover(anchor.x(), anchor.y());
        var action = layout.nodes().stream().filter(node -> node.id().equals("action:create-auction")).findFirst().orElseThrow();
        board.mouseMoved(anchor.x() * fit, anchor.y() * fit);
        board.mouseMoved(action.x() * fit, action.y() * fit);
        client.mouseHandler.setPosition(action.x() * fit * 2, action.y() * fit * 2);
        client.releaseKey(GLFW.GLFW_KEY_R);
        // Lets 90 ms of real time pass before the tick that handles the key release.
        Thread.sleep(90);
        client.tick();
        // Releasing over this action opens a text input instead of sending a command directly.
        assertInstanceOf(BoardInputScreen.class, client.gui.screen());
        "1500".chars().forEach(client::typeChar);
        client.pressKey(GLFW.GLFW_KEY_ENTER, 0);
        // The typed price fills the command template, and the command is recorded without a slash.
        assertTrue(client.player.connection.sentCommands().contains("ah sell 1500"));

        // A chat line from another player reaches a visible chat panel, and vanilla chat is hidden.
        mod.hud.add(HudWidgetType.NORMAL_CHAT);
        client.receiveChat(Component.literal("Alex » Hallo"), true, UUID.randomUUID());
        // Counting equal strings shows exactly one copy of the line in the frame.
        assertEquals(1, client.render(0, 0).drawn().stream().filter("Alex » Hallo"::equals).count());
        // With the chat screen open, the panel is drawn over it beside vanilla chat's line.
        client.gui.setScreen(new ChatScreen(""));
        // Two copies: the panel's and the one shown by the open chat screen.
        assertEquals(2, client.render(0, 0).drawn().stream().filter("Alex » Hallo"::equals).count());
        client.gui.setScreen(null);

        // Listings sends /ah; the auction screen the server opens is adopted by the overlay.
        mod.categories(client).get(2).actions().getFirst().execute().run();
        // The last command sent is the one from the listings action.
        assertEquals("ah", client.player.connection.sentCommands().getLast());
        ChestMenu menu = new ChestMenu(7, 6);
        client.player.containerMenu = menu;
        client.gui.setScreen(new ContainerScreen(menu, Component.literal("Auktionen > Essen (1/1)")));
        client.tick();
        // The drawn LIVE label shows that the overlay took over this auction screen.
        assertTrue(client.render(0, 0).drawn().contains("LIVE"));
    }
}
