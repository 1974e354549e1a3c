/*
 * The market browser that the auction overlay's Market button opens: deals found this session,
 * the recorded listings, and the price history (recorded listings and paid sales) of the items on
 * the auction page the player came from. Rows are paged with the arrow buttons; Back runs the
 * opener's back action, which returns to the auction.
 */
package dev.sydetor.ui;

import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.MarketModels;
import dev.sydetor.market.MarketService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Builds its rows in init and draws from them each frame. tab and page are fields, so they survive
 * rebuildWidgets, which runs init again and so rebuilds the rows and the buttons.
 */
public final class MarketBrowserScreen extends Screen {
    /**
     * The position in this list is the tab index that buildRows switches on: 0 for deals, 1 for
     * listings, and any other index for history. It also sets each button's slot, 84 px apart.
     */
    private static final List<String> TABS = List.of("Deals", "Listings", "History");
    /**
     * Each row takes 14 px of height. capacity divides the free panel height by this value.
     */
    private static final int ROW_H = 14;
    /**
     * List.copyOf in the constructor gives the screen its own unmodifiable list, so later changes
     * to the caller's list do not show here. It throws if the list or any element is null.
     */
    private final MarketService market; private final List<AuctionObserver.RawItem> items; private final Runnable back;
    private int tab, page;
    /** The open tab's rows, built in init: the records do not change while this screen is open. */
    private List<String> rows = List.of();

    public MarketBrowserScreen(MarketService market, List<AuctionObserver.RawItem> items, Runnable back) {
        super(Component.literal("Market"));
        this.market = market; this.items = List.copyOf(items); this.back = back;
    }

    /**
     * Leaves at least 8 px on each side on narrow windows. panelH does the same for height.
     */
    private int panelW() { return Math.min(460, width - 16); }
    private int panelH() { return Math.min(320, height - 16); }
    private int left() { return (width - panelW()) / 2; }
    private int top() { return (height - panelH()) / 2; }
    /**
     * 84 px go to the title, the tabs and the Back row. For example, a 320 px panel gives (320 −
     * 84) / 14 = 16 rows. The floor of 1 keeps the paging division in init from dividing by zero
     * on tiny windows.
     */
    private int capacity() { return Math.max(1, (panelH() - 84) / ROW_H); }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Both Escape and the Back button reach this method, so leaving the screen always runs the
     * back action.
     */
    @Override public void onClose() { back.run(); }

    @Override protected void init() {
        int x = left(), y = top(), w = panelW(), h = panelH();
        rows = buildRows();
        // The last page index is (rows − 1) / capacity. For example, 35 rows with capacity 16 give
        // pages 0 to 2. With no rows, −1 / 16 truncates to 0. The clamp pulls page back after a
        // resize raises capacity or a tab shrinks.
        page = Math.clamp(page, 0, Math.max(0, (rows.size() - 1) / capacity()));
        for (int i = 0; i < TABS.size(); i++) {
            // A copy is needed because the lambda can only capture an effectively final variable,
            // and i is not one.
            int index = i;
            // Switching tab resets to the first page. rebuildWidgets then rebuilds the rows and
            // marks the new button as selected.
            addRenderableWidget(MixelButton.styled(Component.literal(TABS.get(i)), b -> { tab = index; page = 0; rebuildWidgets(); })
                    .selected(tab == i).accent(MixelTheme.GOLD).bounds(x + 14 + i * 84, y + 34, 80, 20).build());
        }
        addRenderableWidget(MixelButton.styled(Component.literal("‹"), b -> { page--; rebuildWidgets(); }).ghost()
                .bounds(x + w - 58, y + 34, 20, 20).build()).active = page > 0;
        // Active only while rows remain past this page. For example, with 35 rows and capacity 16,
        // page 2 gives 3 × 16 = 48, which is not below 35.
        addRenderableWidget(MixelButton.styled(Component.literal("›"), b -> { page++; rebuildWidgets(); }).ghost()
                .bounds(x + w - 34, y + 34, 20, 20).build()).active = (page + 1) * capacity() < rows.size();
        addRenderableWidget(MixelButton.styled(Component.literal("Back"), b -> onClose()).ghost().icon("‹")
                .bounds(x + w - 84, y + h - 28, 70, 20).build());
    }

    /** The text rows of the open tab. */
    private List<String> buildRows() {
        List<String> built = new ArrayList<>();
        if (tab == 0) {
            for (MarketModels.DealCandidate deal : market.deals())
                built.add(deal.name() + " ×" + deal.quantity() + " · " + AuctionVisuals.money(deal.price().doubleValue())
                        + " · " + deal.discountPercent() + "% below " + AuctionVisuals.money(deal.referencePrice().doubleValue()));
        } else if (tab == 1) {
            // reversed() is a view in the opposite of the order observations() returns. The seller
            // part is left out when it is null.
            for (MarketModels.Observation seen : market.observations().reversed())
                built.add(seen.name() + " ×" + seen.quantity() + " · " + AuctionVisuals.money(seen.price().doubleValue())
                        + (seen.seller() == null ? "" : " · " + seen.seller()));
        } else {
            Map<String, String> names = new LinkedHashMap<>();
            // The LinkedHashMap keeps items in their first-seen order. putIfAbsent keeps the first
            // name per fingerprint, so duplicate stacks collapse into one group. Items without an
            // open context are skipped.
            items.stream().filter(item -> item.openContext() != null).forEach(item -> names.putIfAbsent(item.fingerprint(), item.name()));
            names.forEach((fingerprint, name) -> {
                MarketModels.Stats stats = market.stats(fingerprint);
                // Each group adds a header line, then one indented line per recent paid sale and
                // per recorded listing. A single item can therefore fill several pages.
                built.add(name + " · " + stats.observations().size() + " listings recorded");
                stats.sales().recent().forEach(sale -> built.add("   paid " + AuctionVisuals.money(sale.price().doubleValue()) + " ×" + sale.quantity()));
                stats.observations().forEach(seen -> built.add("   listed " + AuctionVisuals.money(seen.price().doubleValue()) + " ×" + seen.quantity()));
            });
        }
        return built;
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
        MixelTheme.backdrop(g, width, height);
        MixelTheme.panel(g, left(), top(), panelW(), panelH(), MixelTheme.GOLD);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        int x = left(), y = top(), w = panelW();
        g.text(font, "Market", x + 14, y + 15, MixelTheme.TEXT, false);
        // Tab 0 gets its own empty message. Listings and history share the hint to scan pages.
        if (rows.isEmpty())
            UiRenderer.small(g, font, tab == 0 ? "No deals found yet" : "Nothing recorded yet · scan auction pages first", x + 14, y + 66, 0xFFA9B6BB);
        // Draws rows page × capacity up to the end of that page. For example, with capacity 16,
        // page 1 shows rows 16 to 31, and row 16 lands at y + 64. The clip width keeps a 14 px
        // margin on both sides.
        for (int i = page * capacity(); i < Math.min(rows.size(), (page + 1) * capacity()); i++)
            g.text(font, UiRenderer.clip(font, rows.get(i), w - 28), x + 14, y + 64 + (i - page * capacity()) * ROW_H, MixelTheme.TEXT, false);
        // Called last so the buttons draw over the rows.
        super.extractRenderState(g, mx, my, delta);
    }
}
