/*
 * The mod's client entrypoint. onInitializeClient creates the storage, board config, HUD, market
 * service and auction overlay once, defines the board's three categories and joins every part to
 * the host's key, tick, screen, chat and disconnect events. The board opens while its key is held
 * with no screen open; after a release picks an action, the same press cannot open it again.
 */
package dev.sydetor;

import dev.sydetor.board.BoardAction;
import dev.sydetor.board.BoardCategory;
import dev.sydetor.board.BoardCommands;
import dev.sydetor.board.FunctionBoard;
import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.hud.HudEditorScreen;
import dev.sydetor.hud.HudManager;
import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.MarketService;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.ui.AuctionLiveOverlay;
import dev.sydetor.ui.BoardInputScreen;
import dev.sydetor.ui.FunctionBoardScreen;
import dev.sydetor.ui.MarketBrowserScreen;
import dev.sydetor.ui.SettingsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

public final class CompanionClient implements ClientModInitializer {
    /**
     * Favourites shown per half ring before a PAGE action leads to the next ones.
     */
    private static final int FAVOURITES_PER_RING = 5;
    private static final double FULL_BRIGHTNESS = 16.0;
    /**
     * Package-private and assigned once in onInitializeClient; every registered callback and board
     * action reads them when it runs, so they must not be replaced afterwards.
     */
    JsonStorage storage;
    FunctionBoardConfig config;
    HudManager hud;
    MarketService market;
    AuctionLiveOverlay overlay;
    KeyMapping boardKey;
    /**
     * Set when a release picked from the board; cleared once the key is up again.
     */
    private boolean waitForRelease;
    /**
     * The player's own brightness while fullbright is on, or null while it is off.
     */
    private Double savedGamma;

    @Override
    public void onInitializeClient() {
        // Config and HUD both read and write their JSON files through this one storage, rooted at
        // a sydetor folder in the loader's config directory.
        storage = new JsonStorage(FabricLoader.getInstance().getConfigDir().resolve("sydetor"));
        config = FunctionBoardConfig.load(storage);
        hud = new HudManager(storage);
        // The market reports deals through the HUD's offerDeal, so it never needs a reference to
        // the HUD itself.
        market = new MarketService(hud::offerDeal);
        overlay = new AuctionLiveOverlay(new AuctionObserver(), market, LoggerFactory.getLogger("sydetor"), false);
        Minecraft client = Minecraft.getInstance();
        // The browser's close action clears the screen before reopening the overlay, so closing
        // the market browser leads back to the live auction overlay and not to the game.
        overlay.setMarketBrowser((screen, items) -> client.gui.setScreen(new MarketBrowserScreen(market, items, () -> {
            client.gui.setScreen(null);
            overlay.open(client);
        })));
        // The key defaults to R; tick polls the returned mapping each tick instead of waiting for
        // key events.
        boardKey = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.sydetor.board", GLFW.GLFW_KEY_R, "key.categories.sydetor"));

        // The vanilla chat element is kept and wrapped rather than removed; the hide flag is read
        // on every frame, so changing it takes effect without registering again.
        HudElementRegistry.replaceElement(VanillaHudElements.CHAT, vanilla -> (graphics, delta) -> {
            if (!HudManager.hideVanillaChat()) vanilla.render(graphics, delta);
        });
        HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, vanilla -> (graphics, delta) -> {
            if (!HudManager.hideVanillaSidebar()) vanilla.render(graphics, delta);
        });

        // Chat from another player is flagged as signed only when a sender is known and differs
        // from the local player (or no player exists yet); a message's own receive time is kept as
        // epoch milliseconds.
        ClientReceiveMessageEvents.CHAT.register((message, signed, sender, received) -> hud.routeMessage(message,
                signed && sender != null && (client.player == null || !sender.equals(client.player.getUUID())), received.toEpochMilli()));
        // Action bar text is skipped; other game messages count as unsigned and are stamped with
        // the current time.
        ClientReceiveMessageEvents.GAME.register((message, actionBar) -> {
            if (!actionBar) hud.routeMessage(message, false, System.currentTimeMillis());
        });
        ClientPlayConnectionEvents.DISCONNECT.register(ignored -> hud.clearSession());
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        // Chat text areas are offered to the HUD only while interactive chat is on; otherwise the
        // collector gets nothing from it.
        ChatScreen.TEXT_AREAS.add((collector, mouseX, mouseY) -> {
            if (HudManager.interactiveChat() != null) hud.captureChat(collector, mouseX, mouseY);
        });
        // The listeners below belong to the screen just initialised, so the overlay's click,
        // scroll, key and render hooks run on every screen the player opens.
        ScreenEvents.AFTER_INIT.register((ignored, screen, width, height) -> {
            overlay.onScreenOpened(screen);
            if (screen instanceof ChatScreen) {
                hud.chatOpened();
                // The HUD element draws only with no screen open; over the chat screen the HUD is drawn here, with its interactive panels.
                ScreenEvents.afterRender(screen).register((current, graphics, mouseX, mouseY, delta) -> {
                    if (HudManager.interactiveChat() != null) hud.render(graphics, client, false);
                });
            }
            ScreenEvents.afterRender(screen).register((current, graphics, mouseX, mouseY, delta) -> overlay.render(current, graphics, mouseX, mouseY));
            ScreenMouseEvents.allowMouseClick(screen).register(overlay::click);
            // Returning false stops the screen's own scroll handling; on the chat screen with
            // interactive chat the HUD panel takes the wheel instead of vanilla chat.
            ScreenMouseEvents.allowMouseScroll(screen).register((current, mouseX, mouseY, horizontal, vertical) -> {
                if (current instanceof ChatScreen && HudManager.interactiveChat() != null) { hud.scrollChat(mouseX, mouseY, vertical); return false; }
                return overlay.scroll(current, vertical);
            });
            // Page Up and Page Down page the HUD chat and are withheld from the chat screen; every
            // other key is left to the overlay to allow or block.
            ScreenKeyboardEvents.allowKeyPress(screen).register((current, event) -> {
                if (current instanceof ChatScreen && HudManager.interactiveChat() != null
                        && (event.key() == GLFW.GLFW_KEY_PAGE_UP || event.key() == GLFW.GLFW_KEY_PAGE_DOWN)) {
                    hud.pageChat(event.key() == GLFW.GLFW_KEY_PAGE_UP);
                    return false;
                }
                return overlay.allowKeyPress(current, event);
            });
            ScreenKeyboardEvents.allowCharType(screen).register(overlay::allowCharType);
        });
    }

    /**
     * Runs once per client tick. After a release picks an action, waitForRelease stays true while
     * the key is still down and clears on the first tick it is up, so a fresh press is needed; for
     * example a pick at tick 10 with the key released at tick 14 blocks opening until tick 15 or
     * later. The board never opens over another screen.
     */
    private void tick(Minecraft client) {
        overlay.tick(client);
        if (waitForRelease) waitForRelease = boardKey.isDown();
        else if (boardKey.isDown() && client.gui.screen() == null) {
            client.gui.setScreen(new FunctionBoardScreen(FunctionBoard.configured(categories(client), config), boardKey,
                    boardKey::isDown, () -> waitForRelease = true));
        }
    }

    /**
     * Built anew on each board opening. Command actions read the config fields when run, so edited
     * command templates apply at once; the map supplies each template's placeholder values, such
     * as price for the auction command.
     */
    List<BoardCategory> categories(Minecraft client) {
        return List.of(
                new BoardCategory("general", "General", "⚙", 0xFF5FD3E6, List.of(
                        BoardAction.action("fullbright", "Fullbright", "☀", () -> toggleFullbright(client)),
                        BoardAction.action("hud", "HUD Editor", "▦", () -> client.gui.setScreen(new HudEditorScreen(hud, config, storage))),
                        BoardAction.action("settings", "Settings", "⚙", () -> client.gui.setScreen(new SettingsScreen(config, storage))))),
                new BoardCategory("home", "Home", "⌂", 0xFF7EDB8F, List.of(
                        BoardAction.action("homes", "Homes", "⌂", () -> BoardCommands.send(client, config.viewHomesCommand, Map.of())),
                        BoardAction.action("add-home", "Add Home", "+", () -> client.gui.setScreen(new BoardInputScreen("Add Home", "Home name", "Save home",
                                BoardCommands::homeName, true, (name, favourite) -> addHome(client, name, favourite)))),
                        BoardAction.submenu("favourites", "Favourites", "☆", () -> favourites(client, 0)))),
                new BoardCategory("auction", "Auction", "◇", 0xFFF2C14E, List.of(
                        BoardAction.action("listings", "Auction Listings", "◇", () -> overlay.open(client)),
                        BoardAction.action("create-auction", "Create Auction", "⛀", () -> client.gui.setScreen(new BoardInputScreen("Create Auction", "Price", "Create",
                                BoardCommands::price, false, (price, ignored) -> BoardCommands.send(client, config.createAuctionCommand, Map.of("price", price))))),
                        BoardAction.action("own-listings", "Own Listings", "☰", () -> BoardCommands.send(client, config.viewOwnListingsCommand, Map.of())))));
    }

    /**
     * The favourite is saved only after the set-home command was sent, using the typed name both
     * as label and as home argument; false reports that sending failed and nothing was saved.
     */
    private boolean addHome(Minecraft client, String name, boolean favourite) {
        if (!BoardCommands.send(client, config.setHomeCommand, Map.of("name", name))) return false;
        if (favourite) { config.add(name, name); config.save(storage); }
        return true;
    }

    /**
     * One half ring of favourites from start; when more remain, or when this is a later page, a
     * PAGE action leads to the next ones, wrapping to the first.
     */
    private List<BoardAction> favourites(Minecraft client, int start) {
        // A copy, so the ring is built from one fixed order even if favourites change while it is
        // open.
        var ordered = config.ordered();
        var actions = new ArrayList<BoardAction>();
        // Both bounds are clamped to the list size, so a start beyond the end gives an empty ring
        // instead of an exception; with 12 favourites and start 10, entries 10 and 11 are shown.
        for (var favourite : ordered.subList(Math.min(start, ordered.size()), Math.min(ordered.size(), start + FAVOURITES_PER_RING))) {
            // Each entry captures its own favourite, so it visits the home name that was current
            // when the ring was built.
            actions.add(BoardAction.action("favourite:" + favourite.id, favourite.displayName, Objects.requireNonNullElse(favourite.icon, "☆"),
                    () -> BoardCommands.send(client, config.visitHomeCommand, Map.of("name", favourite.homeName))));
        }
        // With five favourites or fewer no PAGE entry is added, since all fit on one ring.
        if (ordered.size() > FAVOURITES_PER_RING) {
            // With 12 favourites, start 0 gives next 5 and start 5 gives 10, both labelled More;
            // start 10 gives 15, which is not below 12, so next wraps to 0 and the label reads
            // First.
            int next = start + FAVOURITES_PER_RING < ordered.size() ? start + FAVOURITES_PER_RING : 0;
            actions.add(BoardAction.page("favourites-page", next == 0 ? "First" : "More", "›", () -> favourites(client, next)));
        }
        return actions;
    }

    /**
     * The first call stores the current gamma and raises it to FULL_BRIGHTNESS; the next restores
     * the stored value and clears savedGamma, which is kept in memory only.
     */
    private void toggleFullbright(Minecraft client) {
        var gamma = client.options.gamma();
        if (savedGamma == null) { savedGamma = gamma.get(); gamma.set(FULL_BRIGHTNESS); }
        else { gamma.set(savedGamma); savedGamma = null; }
    }
}
