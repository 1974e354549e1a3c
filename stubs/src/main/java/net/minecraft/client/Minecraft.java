// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.time.Instant;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Scoreboard;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window(854, 480, 2);
    private ServerData currentServer;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }
    public Window getWindow() { return window; }
    public ServerData getCurrentServer() { return currentServer; }

    public static final class MouseHandler {
        private double x, y;
        public double xpos() { return x; }
        public double ypos() { return y; }
        /** Host: the pointer in window pixels. */
        public void setPosition(double x, double y) { this.x = x; this.y = y; }
    }

    public static final class KeyboardHandler {
        private String clipboard = "";
        public String getClipboard() { return clipboard; }
        public void setClipboard(String text) { clipboard = text; }
    }

    /** Host: joins a server at this address with a fresh player, world and scoreboard. */
    public void joinServer(String address) {
        currentServer = new ServerData(address, address);
        player = new LocalPlayer(this, new ClientPacketListener(), UUID.randomUUID());
        level = new ClientLevel(new Scoreboard());
        gameMode = new MultiPlayerGameMode();
    }

    /** Host: leaves the server, telling the disconnect listeners first. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(this));
        gui.setScreen(null);
        currentServer = null; player = null; level = null; gameMode = null;
    }

    /** Host: one client tick, the open screen first, then the tick listeners. */
    public void tick() {
        if (gui.screen() != null) gui.screen().tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    /** Host: one frame, the HUD and then the open screen, into a recording graphics object. */
    public GuiGraphicsExtractor render(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        HudElementRegistry.render(graphics, 1f);
        if (gui.screen() != null) gui.screen().renderFrame(graphics, mouseX, mouseY, 1f);
        return graphics;
    }

    /** Host: a chat message from the server; signed and sender describe a player's signed message. */
    public void receiveChat(Component message, boolean signed, UUID sender) {
        ClientReceiveMessageEvents.CHAT.listeners().forEach(listener -> listener.onReceiveChatMessage(message, signed, sender, Instant.now()));
        gui.hud.getChat().addClientSystemMessage(message);
    }

    /** Host: a system (game) message from the server. */
    public void receiveGame(Component message) {
        ClientReceiveMessageEvents.GAME.listeners().forEach(listener -> listener.onReceiveGameMessage(message, false));
        gui.hud.getChat().addClientSystemMessage(message);
    }

    /** Host: key input; with no screen open it only moves the key mappings. */
    public void pressKey(int key, int modifiers) {
        KeyMapping.setDown(key, true);
        if (gui.screen() != null) gui.screen().hostKeyPressed(new KeyEvent(key, 0, modifiers));
    }

    public void releaseKey(int key) {
        KeyMapping.setDown(key, false);
        if (gui.screen() != null) gui.screen().keyReleased(new KeyEvent(key, 0, 0));
    }

    public void typeChar(int codePoint) {
        if (gui.screen() != null) gui.screen().hostCharTyped(new CharacterEvent(codePoint, 0));
    }

    /** Host: mouse input in GUI coordinates. */
    public void click(double x, double y, int button) {
        mouseHandler.setPosition(x * window.getGuiScale(), y * window.getGuiScale());
        if (gui.screen() != null) gui.screen().hostMouseClicked(new MouseButtonEvent(x, y, button));
    }

    /** Host: the pointer moves to x, y in GUI coordinates with the button held. */
    public void drag(double x, double y, int button) {
        double scale = window.getGuiScale(), dx = x - mouseHandler.xpos() / scale, dy = y - mouseHandler.ypos() / scale;
        mouseHandler.setPosition(x * scale, y * scale);
        if (gui.screen() != null) gui.screen().mouseDragged(new MouseButtonEvent(x, y, button), dx, dy);
    }

    public void release(double x, double y, int button) {
        mouseHandler.setPosition(x * window.getGuiScale(), y * window.getGuiScale());
        if (gui.screen() != null) gui.screen().mouseReleased(new MouseButtonEvent(x, y, button));
    }

    public void scroll(double x, double y, double amount) {
        if (gui.screen() != null) gui.screen().hostMouseScrolled(x, y, 0, amount);
    }
}
