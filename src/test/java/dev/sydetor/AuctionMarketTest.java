/*
 * Exercises the auction market path end to end against the shared test host. A chest screen with
 * an auction-page title is read into market observations, shown and filtered in the live overlay,
 * and its cheapest listing is offered to the HUD deal widget. Other tests drive MarketService
 * directly with Capture objects. They show when a listing that vanishes from the same page counts
 * as a sale, and they check the open-context and filter matching rules. Listings are built by
 * listing() with price, seller and remaining-time lore lines.
 */
package dev.sydetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.AuctionPageFilter;
import dev.sydetor.market.MarketModels;
import dev.sydetor.market.MarketService;
import dev.sydetor.ui.AuctionLiveOverlay;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class AuctionMarketTest {
    /** The host is one for all tests: each test leaves the server and closes its screen. */
    @AfterEach
    void leave() { Minecraft.getInstance().disconnect(); }

    /**
     * Builds a one-item stack with a custom name and four lore lines. The price string is used as
     * written, so "1.000" keeps the dot as a thousands separator.
     */
    private static ItemStack listing(Item item, String name, String price, String seller) {
        return new ItemStack(item, 1).set(DataComponents.CUSTOM_NAME, Component.literal(name))
                .set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§7Preis: §6" + price),
                        Component.literal("Verkäufer: " + seller), Component.literal("Verbleibende Zeit: 2h 5m"),
                        Component.literal("Klicke für eine Vorschau"))));
    }

    @Test
    void auctionPageIsRecordedFilteredAndItsDealReachesTheHud(@TempDir Path folder) {
        // The config folder is set before the mod is created, so anything it writes during the
        // test goes to the temporary folder.
        System.setProperty("fabric.configDir", folder.toString());
        CompanionClient mod = new CompanionClient();
        mod.onInitializeClient();
        Minecraft client = Minecraft.getInstance();
        client.joinServer("mixelpixel.net");
        // Runs the first action of the third category, the same call that CompanionClientTest
        // shows sending "ah".
        mod.categories(client).get(2).actions().getFirst().execute().run();

        // A bread listing, then four blades at 1.000 and one at 500.
        Item sword = Item.of("minecraft:diamond_sword"), bread = Item.of("minecraft:bread");
        ChestMenu menu = new ChestMenu(7, 6);
        for (int i = 0; i < 4; i++) menu.setItem(10 + i, listing(sword, "Klinge", "1.000", "Alex" + i));
        menu.setItem(14, listing(sword, "Klinge", "500", "Sam"));
        menu.setItem(9, listing(bread, "Brot", "20", "Alex0"));
        client.player.containerMenu = menu;
        // The title names the category and page 1 of 1; the tick that follows lets the mod handle
        // the newly opened screen.
        ContainerScreen screen = new ContainerScreen(menu, Component.literal("Auktionen > Ausrüstung (1/1)"));
        client.gui.setScreen(screen);
        client.tick();

        // All six stacks, the bread included, become observations before any filter is applied.
        assertEquals(6, mod.market.observations().size());
        // drawn() lists the strings drawn in one frame, so contains() checks for a whole drawn
        // text.
        List<String> frame = client.render(0, 0).drawn();
        assertTrue(frame.contains("Brot"));

        // Typing into the overlay's filter leaves only the matching listings of the recorded page.
        int w = Math.min(screen.width - 16, 740), h = Math.min(screen.height - 16, 460);
        // The panel is the screen minus 16 px, capped at 740 by 460, and centred. On a 1000 by 600
        // screen it is 740 by 460 with its corner at 130, 70, so the click lands at 160, 160
        // inside the filter field.
        client.click((screen.width - w) / 2.0 + 30, (screen.height - h) / 2.0 + 90, 0);
        "klinge".chars().forEach(client::typeChar);
        frame = client.render(0, 0).drawn();
        // The typed text is lower case while the name is capitalised, so the filter ignores case.
        assertTrue(frame.contains("Klinge"));
        assertFalse(frame.contains("Brot"));

        // The cheap blade was offered to the HUD's Market Deal widget.
        client.gui.setScreen(null);
        // With the screen closed, the HUD shows the 500 listing formatted with a comma and two
        // decimals.
        assertTrue(client.render(0, 0).drawn().contains("Price 500,00"));
    }

    /**
     * Builds a bread observation with a fixed key, quantity 1, the current time as when it was
     * seen, and endsAt as its end; an endsAt of 0 is already in the past.
     */
    private static MarketModels.Observation seen(String seller, String price, long endsAt) {
        return new MarketModels.Observation("minecraft:bread|brot|", "Brot", "minecraft:bread", seller,
                new BigDecimal(price), 1, System.currentTimeMillis(), endsAt);
    }

    @Test
    void listingGoneFromTheSamePageBeforeItsEndIsAPaidSale() {
        // Every deal candidate the service offers is collected, so the test can check which prices
        // counted.
        List<MarketModels.DealCandidate> offered = new ArrayList<>();
        MarketService market = new MarketService(offered::add);
        long later = System.currentTimeMillis() + 60_000;
        var kept = seen("A", "20", later);
        // First read: A at 20, B at 30 and C at 40, with C's end time already passed.
        market.capture(new AuctionObserver.Capture(List.of(kept, seen("B", "30", later), seen("C", "40", 0)), List.of()));
        // Another page shares no listing, so nothing on the first page counts as sold.
        market.capture(new AuctionObserver.Capture(List.of(seen("D", "50", later)), List.of()));
        assertNull(market.stats("minecraft:bread|brot|").sales().highestRecentSale());
        // The first page again; the next capture is compared with this one because they share
        // listings.
        market.capture(new AuctionObserver.Capture(List.of(kept, seen("B", "30", later), seen("C", "40", 0)), List.of()));
        // B was bought; C had run out, so it is no sale; a repeated listing is recorded once.
        market.capture(new AuctionObserver.Capture(List.of(kept), List.of()));
        // Only B's 30 counts: A is still listed and C ran out.
        assertEquals(new BigDecimal("30"), market.stats("minecraft:bread|brot|").sales().highestRecentSale());
        // Four observations, for A, B, C and D; the repeated reads of A, B and C add none.
        assertEquals(4, market.observations().size());
        // Three other records at 20 to 50 make 10 a deal; 30 is none.
        market.capture(new AuctionObserver.Capture(List.of(seen("E", "30", later), seen("F", "10", later)), List.of()));
        // Only F's 10 reaches the consumer; E's 30 lies inside the 20 to 50 range of the other
        // records.
        assertEquals(List.of(new BigDecimal("10")), offered.stream().map(MarketModels.DealCandidate::price).toList());

        // After a Sort click the server moves Stein to page 2; the page read then is not the same page again.
        Minecraft client = Minecraft.getInstance();
        client.joinServer("mixelpixel.net");
        ChestMenu menu = new ChestMenu(7, 6);
        menu.setItem(10, listing(Item.of("minecraft:stone"), "Stein", "120", "Alex"));
        menu.setItem(11, listing(Item.of("minecraft:bread"), "Brot", "20", "Sam"));
        // Slot 49 holds a hopper named as the sort control, with the four sort orders as lore; the
        // later click must hit this slot.
        menu.setItem(49, new ItemStack(Item.of("minecraft:hopper"), 1).set(DataComponents.CUSTOM_NAME, Component.literal("Sortiere Auktionen nach"))
                .set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Erstelldatum"), Component.literal("Ablaufdatum"),
                        Component.literal("Höchster Preis"), Component.literal("Niedrigster Preis")))));
        client.player.containerMenu = menu;
        // Page 1 of 2, so the sort click can move listings to another page.
        ContainerScreen screen = new ContainerScreen(menu, Component.literal("Auktionen > Blöcke (1/2)"));
        client.gui.setScreen(screen);
        // The overlay is built over the same MarketService as the captures above, so its page
        // reads add to the same stats.
        AuctionLiveOverlay overlay = new AuctionLiveOverlay(new AuctionObserver(), market, LoggerFactory.getLogger("sydetor"), false);
        overlay.open(client);
        // Opening reads the current page at once, giving one stone observation.
        assertEquals(1, market.stats("minecraft:stone|stein|").observations().size());
        // Opened again over the same page, the overlay reads it at once and stays ready.
        overlay.open(client);
        assertEquals(AuctionLiveOverlay.State.READY, overlay.state());
        // Below 420 px the footer holds Previous, the page pill, Next, Refresh, then Sort at 152 px, each 20 px high.
        int x = (screen.width - Math.min(screen.width - 16, 740)) / 2, h = Math.min(screen.height - 16, 460);
        // x is the panel's left edge, so x + 160 falls inside the Sort button that starts 152 px
        // in. The y value is 18 px above the panel's bottom, inside the 20 px footer row.
        overlay.click(screen, new MouseButtonEvent(x + 160, (screen.height - h) / 2 + h - 18, 0));
        // The host records slot clicks; the last one must target the hopper.
        assertEquals(49, client.gameMode.clicks().getLast().slot());
        // Emptying slot 10 imitates Stein leaving the page, and the tick reads the page again.
        menu.setItem(10, ItemStack.EMPTY);
        overlay.tick(client);
        // No sale is recorded, because the read after a sort click is not compared as the same
        // page.
        assertNull(market.stats("minecraft:stone|stein|").sales().highestRecentSale());
    }

    @Test
    void openContextRefusesAChangedOrExpiredListing() {
        long now = System.currentTimeMillis();
        // The context holds ten values, the last being an expiry time; matches() needs the first
        // nine unchanged and a time before that expiry.
        var context = new AuctionObserver.OpenContext(7, 3, 10, 1, "minecraft:bread", null, "fp", 20, "id", now + 1000);
        assertTrue(context.matches(7, 3, 10, 1, "minecraft:bread", null, "fp", 20, "id", now));
        assertFalse(context.matches(7, 4, 10, 1, "minecraft:bread", null, "fp", 20, "id", now));
        // At exactly the expiry time it no longer matches, so the bound is exclusive.
        assertFalse(context.matches(7, 3, 10, 1, "minecraft:bread", null, "fp", 20, "id", now + 1000));
    }

    @Test
    void filterNeedsEveryWordInSomeField() {
        // "rustung" matches "Rüstung", so ü is compared as u, and "sharp" is found inside the lore
        // line "sharpness 5".
        assertTrue(AuctionPageFilter.matches("rustung sharp", "Rüstung", "minecraft:diamond_chestplate", null, List.of("sharpness 5")));
        // Words may also match the item id: both "diamond" and "chestplate" occur in
        // minecraft:diamond_chestplate.
        assertTrue(AuctionPageFilter.matches("diamond chestplate", "Rüstung", "minecraft:diamond_chestplate", null, List.of()));
        // "fire" is in no field, so the query fails even though "rustung" matches.
        assertFalse(AuctionPageFilter.matches("rustung fire", "Rüstung", "minecraft:diamond_chestplate", null, List.of("sharpness 5")));
    }
}
