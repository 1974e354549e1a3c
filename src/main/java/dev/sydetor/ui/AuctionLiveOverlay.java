/*
 * Draws a full-screen overlay over the server's auction chest screen and drives that screen by
 * sending slot clicks for the player. The client calls open to send the ah command, then calls
 * tick repeatedly; tick re-reads the container and compares a signature built from the container
 * id, the title and the per-slot item hashes to spot a new page, which it records in the catalog
 * and the market service. render, click, scroll and the key handlers read and change the same
 * fields, and a state machine gates them: a control click moves to CHANGING_PAGE with a deadline
 * and at most one retry, and the next captured page returns to READY. A non-blank filter starts a
 * background scan that walks each category page by page through the next control to fill the
 * catalog. Picking a result that sits on another page first steps to that category and page, then
 * clicks the listing.
 */
package dev.sydetor.ui;

import dev.sydetor.market.AuctionCatalog;
import dev.sydetor.market.AuctionMenu;
import dev.sydetor.market.AuctionObserver;
import dev.sydetor.market.AuctionTooltipParser;
import dev.sydetor.market.MarketModels;
import dev.sydetor.market.MarketService;
import dev.sydetor.special.ConditionEligibleItems;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public final class AuctionLiveOverlay {
    /**
     * CLOSED makes tick return at once; OPENING waits for the auction screen; CHANGING_PAGE waits
     * after a click; READY allows background work; ERROR shows a banner but accepts the same input
     * as READY.
     */
    public enum State { CLOSED, OPENING, READY, CHANGING_PAGE, ERROR }
    /**
     * Tab index i is pressed by clicking server slot i + 1, so the eight tabs map to slots 1 to 8;
     * hasExactCategory also requires the item's name to resolve to catalog index i.
     */
    private static final List<String> CATEGORY_LABELS = List.of("Unsortiert","Blöcke","Essen","Ausrüstung","Bücher","Job Items","Spezial Items","Möbel");

    /**
     * debug only adds info logs for each capture and each click; warnings are logged either way.
     */
    private final AuctionObserver observer; private final MarketService market; private final Logger logger; private final boolean debug;
    private State state = State.CLOSED; private AbstractContainerScreen<?> screen;
    /**
     * Both start empty, so listings() and control() work before any screen is seen; page number 0
     * is read by hasCategory, hasPageControl and the breadcrumb as "no page number known".
     */
    private AuctionObserver.Capture capture = new AuctionObserver.Capture(List.of(), List.of()); private AuctionMenu.Page page = new AuctionMenu.Page(0,0,"Alle Auktionen");
    /**
     * Setting signature to "" forces the next tick to treat the screen as changed. capturedTitle
     * and capturedStateId hold the values at capture time so valid() can reject a click on a menu
     * that moved since. A future noticeUntil keeps a short notice from being replaced by the
     * per-capture summary.
     */
    private String signature = ""; private String capturedTitle = ""; private int capturedStateId; private String message = ""; private long noticeUntil, deadline; private int scroll;
    /**
     * filterCaret is a UTF-16 index into filterText that the key handlers move one code point at a
     * time; filterSelected marks the whole text as selected after Ctrl+A, so the next edit
     * replaces it.
     */
    private String filterText = ""; private int filterCaret; private boolean filterFocused, filterSelected;
    /**
     * scanCategory indexes AuctionCatalog.CATEGORIES, scanSteps counts steps against the 400 cap,
     * scanNextAt spaces clicks 650 ms apart, and scanStartAt is the debounce time set by
     * scheduleScan; stopScan sets it to Long.MAX_VALUE.
     */
    private final AuctionCatalog catalog = new AuctionCatalog(); private boolean scanning, scanComplete; private int scanCategory, scanSteps; private long scanNextAt, scanStartAt;
    /**
     * requestedResult is a catalog entry on another page that navigateToResult is stepping toward;
     * navigationSteps caps those steps at 80.
     */
    private AuctionCatalog.Entry requestedResult; private int navigationSteps;
    /**
     * pendingReturn lets tick keep the overlay alive while the server shows another screen after a
     * listing click. The pending* fields describe the last control click so tick can see that the
     * menu has not changed and retryStructuralControl can resend the click once. pendingSlot -1
     * turns the retry off.
     */
    private boolean pendingReturn, openedAll; private AuctionMenu.Control pendingControl = AuctionMenu.Control.NONE; private int pendingMenuId; private String pendingTitle = ""; private int pendingSlot = -1, pendingStateId; private ItemStack pendingStack = ItemStack.EMPTY; private long retryAt; private boolean retried;

    /**
     * ROW_PITCH is ROW_H plus a 4 px gap; Layout derives the row count from the pitch, and click()
     * maps y to a row index with it.
     */
    private static final int ROW_H = 34, ROW_PITCH = 38, BUTTON_H = 20;

    public AuctionLiveOverlay(AuctionObserver observer, MarketService market, Logger logger, boolean debug) {
        this.observer = observer; this.market = market; this.logger = logger; this.debug = debug;
    }

    public State state() { return state; }
    /**
     * Acts only while the overlay is active and a different auction-titled container screen
     * appears. Clearing signature makes the next tick capture it. A screen that arrives while
     * READY or ERROR moves the overlay to CHANGING_PAGE with pendingMenuId -1, so tick's same-menu
     * branch can never match and the overlay simply waits up to 8 s for a capture.
     */
    public void onScreenOpened(Screen candidate) {
        if (state == State.CLOSED
                || !(candidate instanceof AbstractContainerScreen<?> current)
                || !AuctionMenu.isAuctionTitle(current.getTitle().getString())
                || current == screen) {
            return;
        }
        screen = current; signature = "";
        if (state == State.READY || state == State.ERROR) {
            state = State.CHANGING_PAGE; pendingControl = AuctionMenu.Control.NONE;
            pendingMenuId = -1; pendingTitle = ""; deadline = System.currentTimeMillis() + 8_000;
        }
    }

    /**
     * On an auction screen already, it goes straight to OPENING, clears signature and ticks once,
     * which either captures the page and turns READY or clicks the ALL control on the root menu.
     * Otherwise it sends the command unless a wait is already running, with a 10 s deadline.
     */
    public void open(Minecraft client) {
        if (client.player == null || client.player.connection == null) return;
        if (isAuction(client)) { state = State.OPENING; pendingReturn = false; signature = ""; tick(client); return; }
        if (state == State.OPENING || state == State.CHANGING_PAGE) return;
        // openedAll is reset so the root menu's ALL control is clicked again in this session.
        screen = null; state = State.OPENING; pendingReturn = false; openedAll = false;
        deadline = System.currentTimeMillis() + 10_000; message = "Opening /ah…"; client.player.connection.sendCommand("ah");
    }

    /**
     * Called repeatedly; each call either waits, closes, retries a pending click, adopts a new
     * page, or advances the scan and navigation by at most one step.
     */
    public void tick(Minecraft client) {
        if (state == State.CLOSED) return;
        if (!isAuction(client)) {
            // With pendingReturn set, any container screen keeps the overlay open with no
            // deadline; a screen that is not a container falls through to the deadline checks
            // below.
            if (pendingReturn && client.gui.screen() instanceof AbstractContainerScreen<?>) return;
            if (state == State.OPENING && System.currentTimeMillis() < deadline) return;
            if (state == State.CHANGING_PAGE && System.currentTimeMillis() < deadline) return;
            if (pendingReturn && System.currentTimeMillis() < deadline) return;
            // Reached when the auction screen is gone and no wait applies, for example when the
            // player closed it or a deadline passed.
            close(); return;
        }
        // The cast holds because isAuction(client) has just confirmed a container screen with an
        // auction title.
        AbstractContainerScreen<?> current = (AbstractContainerScreen<?>) client.gui.screen();
        if (client.player == null) {
            return;
        }
        long started = System.nanoTime();
        AuctionObserver.Capture latest = observer.capture(client);
        AuctionMenu.Page latestPage = AuctionMenu.page(current.getTitle().getString());
        // Example form: "12|title|[0:h0, 1:h1, …]". A change in menu id, title, slot layout or any
        // slot's item and components gives a new string.
        String latestSignature = current.getMenu().containerId + "|" + current.getTitle().getString()
                + "|" + latest.rawItems().stream()
                .map(item -> item.slot() + ":" + ItemStack.hashItemAndComponents(item.stack())).toList();
        // A new screen object counts as a change even when its signature matches the old one.
        boolean changed = current != screen || !latestSignature.equals(signature);
        // After a category, next or previous click the server keeps the same menu id and title
        // until the page really changes, so an equal id and title mean the click has not landed
        // yet. REFRESH and SORT are left out because their result is found by a signature change
        // instead.
        if (state == State.CHANGING_PAGE
                && pendingControl != AuctionMenu.Control.REFRESH
                && pendingControl != AuctionMenu.Control.SORT
                && pendingMenuId == current.getMenu().containerId
                && Objects.equals(pendingTitle, current.getTitle().getString())) {
            retryStructuralControl(client, current, latestSignature);
            // On timeout the scan and any navigation are dropped, so no further automatic clicks
            // follow the failed one.
            if (System.currentTimeMillis() > deadline) { state = State.ERROR; message = "Auction page did not change. Try again."; scanning = false; requestedResult = null; }
            return;
        }
        // For REFRESH, SORT or a screen-opened wait, no change by the deadline becomes ERROR; the
        // next line then returns.
        if (!changed && state == State.CHANGING_PAGE && System.currentTimeMillis() > deadline) { state = State.ERROR; message = "Auction page did not change. Try again."; }
        // Background work runs on quiet ticks and at the end of a changed tick, but never while a
        // click is pending, because it checks for READY.
        if (!changed) { if (state == State.READY) advanceBackgroundWork(client); return; }
        // Compared before page is overwritten below, so this sees the old and the new page.
        boolean pageChanged = page.number() != latestPage.number() || !Objects.equals(page.category(), latestPage.category());
        screen = current; signature = latestSignature; capturedTitle = current.getTitle().getString();
        capturedStateId = current.getMenu().getStateId();
        capture = latest; page = latestPage;
        // Every changed capture is recorded, including the root menu, before the root check below.
        catalog.record(latestPage, latest.rawItems());
        // Only the plain view resets scroll on a page change; filtered results come from the whole
        // catalog, so their scroll position is kept.
        if (pageChanged && filterText.isBlank()) scroll = 0;
        pendingReturn = false;
        // The root menu is left by clicking its ALL control once; openedAll stops a repeat if the
        // root reappears. The return skips the market capture, so the root's items are not
        // counted.
        if (isRoot(current) && !openedAll) {
            AuctionObserver.RawItem all = control(AuctionMenu.Control.ALL);
            if (all != null) { openedAll = true; clickControl(client, all, AuctionMenu.Control.ALL); return; }
            state = State.ERROR; message = "Alle Auktionen control was not found in this server menu.";
            return;
        }
        // A page read after a sort is not the page before it read again, so nothing on that page counts as sold.
        if (state == State.CHANGING_PAGE && pendingControl == AuctionMenu.Control.SORT) market.newPage();
        // New observations are the growth in size; for example 120 before and 128 after gives "… ·
        // 8 new".
        int before = market.observations().size();
        market.capture(latest);
        int added = market.observations().size() - before;
        state = State.READY;
        // While a notice is still showing, the summary is not written, so the notice stays
        // visible.
        if (System.currentTimeMillis() >= noticeUntil) message = latest.listings().size() + " listings scanned · " + added + " new";
        if (debug) logger.info("Auction GUI: menu={} id={} page={}/{} category={} listings={} previous={} next={} parse={}ms added={}", current.getMenu().getClass().getSimpleName(), current.getMenu().containerId, page.number(), page.total(), page.category(), latest.listings().size(), slot(AuctionMenu.Control.PREVIOUS), slot(AuctionMenu.Control.NEXT), (System.nanoTime()-started)/1_000_000L, added);
        advanceBackgroundWork(client);
    }

    /**
     * Only the screen the overlay last adopted gets the overlay; any other screen is left to draw
     * itself.
     */
    public boolean visible(Screen candidate) { return state != State.CLOSED && candidate == screen && candidate instanceof AbstractContainerScreen<?>; }

    /**
     * Holds pixel positions derived once per call from the screen size, so render and click hit
     * the same rectangles.
     */
    private record Layout(int x, int y, int w, int h, int categoryY, int categoryW, int listTop, int bottom,
                          int rows, int closeX, int marketX, int marketW, int navY, int prevX, int prevW,
                          int nextX, int nextW, int refreshX) {
        /**
         * Eight tabs sit in two rows of four with a 3 px gap; with categoryW 100, index 5 is
         * column 1 at x + 117, in row 1 at categoryY + 21.
         */
        int categoryX(int index) { return x + 14 + (index % 4) * (categoryW + 3); }
        int categoryRowY(int index) { return categoryY + (index / 4) * 21; }
    }

    private static Layout layout(Screen candidate) {
        // Example for an 854 x 480 screen: w = min(838, 740) = 740, h = min(464, 460) = 460, x =
        // 57, y = 10, categoryW = 703 / 4 = 175, listTop = 126, bottom = 434.
        int w = Math.min(candidate.width - 16, 740), h = Math.min(candidate.height - 16, 460);
        int x = (candidate.width - w) / 2, y = (candidate.height - h) / 2;
        int categoryW = (w - 28 - 9) / 4, categoryY = y + 40, listTop = y + 116, bottom = y + h - 36;
        // Below 420 px width the Market, Previous and Next buttons shrink to 24 px, and render
        // then drops their labels because it draws text only when a width is above 30.
        int closeX = x + w - 34, marketW = w >= 420 ? 96 : 24, marketX = closeX - 6 - marketW, navY = y + h - 28;
        int prevW = w >= 420 ? 78 : 24, nextW = w >= 420 ? 62 : 24, prevX = x + 14;
        // The 46 px between the Previous and Next buttons holds the page pill that render draws
        // there.
        int nextX = prevX + prevW + 6 + 46 + 6, refreshX = nextX + nextW + 6;
        // With the numbers above, rows = (434 - 126 + 4) / 38 = 8; the +4 counts the missing gap
        // after the last row, and the minimum of 1 keeps one row on tiny screens.
        return new Layout(x, y, w, h, categoryY, categoryW, listTop, bottom,
                Math.max(1, (bottom - listTop + 4) / ROW_PITCH), closeX, marketX, marketW, navY, prevX, prevW, nextX, nextW, refreshX);
    }

    /**
     * Receives the adopted screen and the current raw items when Market is pressed; while null the
     * Market button stays disabled.
     */
    private BiConsumer<AbstractContainerScreen<?>, List<AuctionObserver.RawItem>> marketBrowser;
    public void setMarketBrowser(BiConsumer<AbstractContainerScreen<?>, List<AuctionObserver.RawItem>> opener) {
        marketBrowser = opener;
    }

    private final Map<String, UiAnim> hovers = new HashMap<>();
    /**
     * Hover animations are created lazily and keyed by ids such as "row3", so a row's animation
     * follows its on-screen position, not the listing in it.
     */
    private float hover(String id, boolean hot) { return hovers.computeIfAbsent(id, key -> new UiAnim()).update(hot, 90); }

    /**
     * Runs only from READY or ERROR and when no scan is running; it forces READY to clear an
     * error, records the current page so it counts as scanned, and restarts at category 0.
     */
    private void startScan() {
        if (scanning || state != State.READY && state != State.ERROR) return;
        state = State.READY; catalog.record(page, capture.rawItems());
        scanning = true; scanComplete = false; scanCategory = 0; scanSteps = 0; scanNextAt = 0; scroll = 0;
    }

    /**
     * Only on a READY listing menu. A pending navigation goes before scanning. Each call sends at
     * most one click and waits 650 ms through scanNextAt; a click also sets CHANGING_PAGE, so the
     * next step waits until the new page has been captured.
     */
    private void advanceBackgroundWork(Minecraft client) {
        if (state != State.READY || !listingMenu()) return;
        if (requestedResult != null) { navigateToResult(client); return; }
        if (!scanning) {
            // A typed filter starts a scan only once its debounce time has passed.
            if (!filterText.isBlank() && !scanComplete && System.currentTimeMillis() >= scanStartAt) startScan();
            else return;
        }
        if (System.currentTimeMillis() < scanNextAt) return;
        // Past the last category the scan ends; scanComplete then keeps scheduleScan and the
        // debounce check from starting another one.
        if (scanCategory >= AuctionCatalog.CATEGORIES.size()) {
            scanning = false; scanComplete = true; message = "All categories scanned · " + catalog.scannedPages() + " pages"; return;
        }
        // Each timed step counts, including a category advance with no click, so the 400 cap
        // bounds the whole walk.
        if (++scanSteps > 400) { stopScan("Scan paused after 400 pages. Results collected so far remain available."); return; }
        int currentCategory = AuctionCatalog.categoryIndex(page.category());
        // A click is needed when the page shows another category, or shows page 2 or later while
        // page 1 of this category is still unscanned, so the tab is clicked again instead of
        // walking on.
        if (currentCategory != scanCategory || page.number() > 1 && !catalog.scanned(scanCategory, 1)) {
            if (!hasExactCategory(scanCategory)) { stopScan("Category control unavailable. Results collected so far remain available."); return; }
            scanNextAt = System.currentTimeMillis() + 650;
            // Slot = category index + 1, matching the tab slots 1 to 8.
            clickStructuralControl(client, screen, scanCategory + 1, AuctionMenu.Control.CATEGORY); return;
        }
        // A number below 1 means no page number was read from the title, so no page walk is
        // possible.
        if (page.number() < 1) { stopScan("Auction page number unavailable. Results collected so far remain available."); return; }
        // A next control means more pages: it is verified and slot 53 is clicked. With none, this
        // was the last page, and the next call moves to the following category's tab.
        if (hasPageControl(AuctionMenu.Control.NEXT)) {
            if (!hasExactPageControl(AuctionMenu.Control.NEXT)) { stopScan("Next-page control could not be verified. Results collected so far remain available."); return; }
            scanNextAt = System.currentTimeMillis() + 650; clickStructuralControl(client, screen, 53, AuctionMenu.Control.NEXT);
        } else { scanCategory++; scanNextAt = System.currentTimeMillis() + 650; }
    }

    /**
     * scanStartAt = Long.MAX_VALUE blocks the debounce restart in advanceBackgroundWork until an
     * edit calls scheduleScan; scanComplete stays as it was.
     */
    private void stopScan(String reason) { scanning = false; scanStartAt = Long.MAX_VALUE; message = reason; }
    /**
     * Each call takes one step: switch category, then move one page toward the target, then open
     * the listing. Example: on page 2 with a target on page 5, three NEXT clicks follow, each
     * after its page loads.
     */
    private void navigateToResult(Minecraft client) {
        if (requestedResult == null || System.currentTimeMillis() < scanNextAt) return;
        // The 80-step cap stops endless walking; a negative category index means the entry's
        // category was never known.
        if (++navigationSteps > 80 || requestedResult.categoryIndex() < 0) { failNavigation(); return; }
        int desiredCategory = requestedResult.categoryIndex();
        // The category comes first because page numbers belong to one category.
        if (AuctionCatalog.categoryIndex(page.category()) != desiredCategory) {
            if (!hasExactCategory(desiredCategory)) { failNavigation(); return; }
            scanNextAt = System.currentTimeMillis() + 650;
            clickStructuralControl(client, screen, desiredCategory + 1, AuctionMenu.Control.CATEGORY);
            return;
        }
        if (page.number() != requestedResult.page()) {
            AuctionMenu.Control direction = page.number() < requestedResult.page()
                    ? AuctionMenu.Control.NEXT : AuctionMenu.Control.PREVIOUS;
            if (!hasExactPageControl(direction)) { failNavigation(); return; }
            scanNextAt = System.currentTimeMillis() + 650;
            // NEXT uses slot 53 and PREVIOUS slot 45, the same fixed slots hasPageControl
            // inspects.
            clickStructuralControl(client, screen, direction == AuctionMenu.Control.NEXT ? 53 : 45, direction);
            return;
        }
        // The listing is matched again on the live capture, because the recorded one may have
        // moved or sold.
        AuctionObserver.RawItem current = capture.rawItems().stream()
                .filter(item -> item.openContext() != null && AuctionCatalog.sameListing(requestedResult, item))
                .findFirst().orElse(null);
        // Cleared before opening, so a failed open does not start the navigation over.
        requestedResult = null;
        if (current == null) { failNavigation(); return; }
        openListing(client, current);
    }

    /**
     * Keeps the state unchanged and shows the message for 4 s so the per-capture summary does not
     * replace it.
     */
    private void failNavigation() {
        requestedResult = null;
        message = "Listing is no longer available on this auction page.";
        noticeUntil = System.currentTimeMillis() + 4_000;
    }

    /**
     * Draws only over the adopted screen.
     */
    public void render(Screen candidate, GuiGraphicsExtractor g, int mx, int my) {
        if (!visible(candidate)) return;
        g.nextStratum();
        Font font = Minecraft.getInstance().font; Layout l = layout(candidate);
        int x = l.x(), y = l.y(), w = l.w();
        MixelTheme.backdrop(g, candidate.width, candidate.height);
        UiRenderer.panel(g, x, y, w, l.h(), MixelTheme.GOLD, true);

        // A wait started by a scan or a navigation keeps showing the list instead of the loading
        // skeleton.
        boolean waiting = state == State.OPENING
                || state == State.CHANGING_PAGE && !scanning && requestedResult == null;
        boolean ready = state == State.READY || state == State.ERROR;
        int titleW = UiRenderer.title(g, font, "Auktionen", x + 23, y + 13, MixelTheme.TEXT);
        UiShapes.rect(g, x + 14, y + 13, 3, UiRenderer.titleHeight(), 1.5f, MixelTheme.GOLD);
        // Order of precedence: scanning, then opening a result, then loading, then error, then
        // live.
        String status = scanning ? "SCANNING" : requestedResult != null ? "OPENING"
                : waiting ? "LOADING" : state == State.ERROR ? "ERROR" : "LIVE";
        int statusColor = waiting ? MixelTheme.CYAN : state == State.ERROR ? 0xFFFF7A7A : 0xFF7EDB8F;
        int pillX = x + 23 + titleW + 8;
        // Room between the title pill and the Market button; when the pill does not fit, the pill
        // and the breadcrumb are both skipped.
        int room = l.marketX() - 8 - pillX;
        if (room > UiRenderer.statusPillWidth(font, status)) {
            pillX += UiRenderer.statusPill(g, font, status, pillX, y + 12, statusColor,
                    !waiting && state != State.ERROR) + 8;
            String crumb = page.category() + (page.number() > 0 ? "  ·  Seite " + page.number() + " / " + page.total() : "");
            if (l.marketX() - 8 - pillX > 30)
                UiRenderer.small(g, font, UiRenderer.clipSmall(font, crumb, l.marketX() - 8 - pillX), pillX, y + 16, 0xFFA9B6BB);
        }
        boolean marketEnabled = ready && marketBrowser != null;
        float marketHot = hover("market", marketEnabled && inside(mx, my, l.marketX(), y + 10, l.marketW(), BUTTON_H));
        UiRenderer.button(g, font, l.marketX(), y + 10, l.marketW(), BUTTON_H, l.marketW() > 30 ? "Market" : "",
                "◇", marketHot, marketEnabled, false, MixelTheme.GOLD, UiRenderer.ButtonStyle.PRIMARY);
        if (inside(mx, my, l.marketX(), y + 10, l.marketW(), BUTTON_H))
            UiRenderer.tooltipNow(g, font, Component.literal(marketEnabled
                    ? "Market browser: deals, recorded listings and price history" : "Available once the page has loaded"), mx, my);
        float closeHot = hover("close", inside(mx, my, l.closeX(), y + 10, 20, BUTTON_H));
        UiRenderer.button(g, font, l.closeX(), y + 10, 20, BUTTON_H, "", "×", closeHot, true, false,
                0xFFA9B6BB, UiRenderer.ButtonStyle.GHOST);

        UiRenderer.track(g, x + 10, l.categoryY() - 3, w - 20, 44);
        String active = AuctionMenu.category(page.category());
        for (int i = 0; i < CATEGORY_LABELS.size(); i++) {
            ItemStack icon = serverControlStack(i + 1); String label = CATEGORY_LABELS.get(i);
            // Besides an exact match, a page category written "Spezialitems" also marks the
            // "Spezial Items" tab as current.
            boolean current = label.equals(active) || "Spezial Items".equals(label) && "Spezialitems".equals(active);
            // Tabs render as disabled while the page is not ready, during a scan or navigation, or
            // when the server slot does not hold a category control.
            boolean enabled = ready && !scanning && requestedResult == null && hasCategory(i);
            int cx = l.categoryX(i), cy = l.categoryRowY(i);
            float hot = hover("cat" + i, enabled && inside(mx, my, cx, cy, l.categoryW(), 18));
            UiRenderer.buttonFace(g, cx, cy, l.categoryW(), 18, hot, false, false, enabled, current,
                    MixelTheme.GOLD, UiRenderer.ButtonStyle.TAB);
            // The stack count of the server's tab item is drawn beside the label; an empty slot
            // shows no count.
            String count = icon.isEmpty() ? "" : Integer.toString(icon.getCount());
            int countW = count.isEmpty() ? 0 : UiRenderer.smallWidth(font, count) + 6;
            String shown = UiRenderer.clip(font, label, l.categoryW() - 12 - countW);
            int textX = cx + (l.categoryW() - font.width(shown) - countW) / 2;
            g.text(font, shown, textX, cy + 5, UiRenderer.buttonText(hot, enabled, current,
                    MixelTheme.GOLD, UiRenderer.ButtonStyle.TAB), false);
            if (!count.isEmpty())
                UiRenderer.small(g, font, count, textX + font.width(shown) + 6, cy + 6, MixelTheme.TEXT_DIM);
        }

        int fx = x + 14, fy = y + 84, fw = w - 28;
        UiShapes.rect(g, fx, fy, fw, 22, 5, filterFocused ? MixelTheme.CYAN : MixelTheme.BORDER_STRONG);
        UiShapes.rect(g, fx + 1, fy + 1, fw - 2, 20, 4, MixelTheme.SURFACE_INSET);
        // With an empty filter, page progress shows only while scanning; with a filter, it shows
        // "N found · scanned/estimated pages".
        String count = filterText.isBlank() ? (scanning ? catalog.scannedPages() + "/" + catalog.estimatedPages() + " pages" : "") : listings().size() + " found · " + catalog.scannedPages() + "/" + catalog.estimatedPages() + " pages";
        // The clear button is 18 px and Scan/Stop is 37 px; click() uses the same widths, for
        // example the 55 = 37 + 18 offset for Scan when clear is shown.
        int clearW = filterText.isEmpty() ? 0 : 18, scanW = scanning || !filterText.isEmpty() ? 37 : 0;
        int countW = count.isEmpty() ? 0 : font.width(count) + 12;
        int available = Math.max(20, fw - 36 - countW - clearW - scanW);
        int visibleStart = 0, visibleEnd = filterText.length();
        // The visible window shrinks one code point at a time from whichever side lies farther
        // from the caret; with the caret at the end the start is trimmed, so the tail stays in
        // view. It stops at the latest when the window is empty.
        while (visibleStart < visibleEnd
                && font.width(filterText.substring(visibleStart, visibleEnd)) > available) {
            if (filterCaret - visibleStart > visibleEnd - filterCaret) {
                visibleStart = filterText.offsetByCodePoints(visibleStart, 1);
            } else {
                visibleEnd = filterText.offsetByCodePoints(visibleEnd, -1);
            }
        }
        String shown = filterText.isEmpty()
                ? UiRenderer.clip(font, "Filter items on this page...", available)
                : filterText.substring(visibleStart, visibleEnd);
        g.text(font, shown, fx + 22, fy + 7, filterText.isEmpty() ? MixelTheme.TEXT_DIM
                : (filterSelected ? MixelTheme.CYAN : MixelTheme.TEXT), false);
        UiRenderer.small(g, font, "⌕", fx + 7, fy + 7, MixelTheme.CYAN);
        // The caret blinks every 500 ms and is hidden while the whole text is selected, which is
        // shown by cyan text instead.
        if (filterFocused && System.currentTimeMillis() / 500 % 2 == 0 && !filterSelected) {
            int caretX = fx + 22 + font.width(filterText.substring(visibleStart,
                    Math.clamp(filterCaret, visibleStart, visibleEnd)));
            UiShapes.rect(g, Math.min(caretX, fx + 22 + available), fy + 5, 1, 12, 0, MixelTheme.CYAN);
        }
        if (!count.isEmpty()) UiRenderer.small(g, font, count, fx + fw - countW - clearW - scanW, fy + 7, 0xFFA9B6BB);
        if (scanW > 0) UiRenderer.small(g, font, scanning ? "Stop" : "Scan", fx + fw - scanW - clearW + 2, fy + 7, MixelTheme.CYAN);
        if (clearW > 0) g.text(font, "×", fx + fw - 15, fy + 7, 0xFFA9B6BB, false);

        List<AuctionCatalog.Entry> items = listings();
        // Clamped each frame because the list can shrink between frames, for example when the
        // filter or page changes.
        scroll = Math.min(scroll, Math.max(0, items.size() - l.rows()));
        int listX = x + 12, listW = w - 24;
        if (waiting) {
            // Up to four placeholder rows with falling alpha: 0.6, 0.48, 0.36, 0.24.
            for (int i = 0; i < Math.min(4, l.rows()); i++) {
                int ry = l.listTop() + i * ROW_PITCH;
                UiShapes.rect(g, listX, ry, listW, ROW_H, 5, MixelTheme.withAlpha(MixelTheme.ROW_REST, 0.6 - i * 0.12));
                UiRenderer.skeleton(g, listX + 5, ry + 4, 26, 26, i);
                UiRenderer.skeleton(g, listX + 40, ry + 8, Math.min(180, listW / 3), 7, i);
                UiRenderer.skeleton(g, listX + 40, ry + 20, Math.min(110, listW / 5), 6, i + 1);
                UiRenderer.skeleton(g, listX + listW - 90, ry + 8, 56, 7, i);
            }
            int cy = l.listTop() + Math.max(8, (l.bottom() - l.listTop()) / 2 - 30);
            UiShapes.rect(g, x + w / 2 - 130, cy - 8, 260, 74, 8,
                    MixelTheme.withAlpha(MixelTheme.opaque(MixelTheme.SURFACE), 0.92));
            UiRenderer.emptyState(g, font, x + w / 2, cy, Math.min(240, w - 80), "↻",
                    (state == State.OPENING ? "Opening server auction" : "Waiting for server page") + UiRenderer.dots(),
                    "The overlay updates as soon as the server sends the page.", MixelTheme.CYAN);
        } else {
            // Only rows scroll to scroll + rows are drawn; hover ids use the on-screen index i -
            // scroll.
            for (int i = scroll; i < Math.min(items.size(), scroll + l.rows()); i++) {
                AuctionCatalog.Entry item = items.get(i); AuctionObserver.RawItem result = item.item();
                int ry = l.listTop() + (i - scroll) * ROW_PITCH;
                boolean rowHover = inside(mx, my, listX, ry, listW, ROW_H);
                UiRenderer.card(g, listX, ry, listW, ROW_H, hover("row" + (i - scroll), rowHover), false, MixelTheme.GOLD);
                AuctionVisuals.item(g, font, result.stack(), listX + 4, ry + 4, mx, my);
                int textX = listX + 38, priceRight = listX + listW - 34, textRight = priceRight - 110;
                g.text(font, AuctionVisuals.clip(font, result.name(), textRight - textX), textX, ry + 6, MixelTheme.TEXT, false);
                int detailX = textX;
                if (result.eventItem() != null && ConditionEligibleItems.supports(result.itemId())) {
                    detailX += AuctionVisuals.conditionBadge(g, font, result.eventItem().condition().name(),
                            detailX, ry + 17, mx, my) + 5;
                }
                // Unfiltered rows show the item id; filtered rows may come from other pages, so
                // they show the category and page where the entry was recorded.
                String detail = filterText.isBlank() ? result.itemId() : AuctionCatalog.CATEGORIES.get(item.categoryIndex()) + " · page " + item.page();
                // In the plain view a condition badge replaces the item id text.
                if (result.eventItem() != null && ConditionEligibleItems.supports(result.itemId()) && filterText.isBlank()) {
                    detail = "";
                }
                if (!result.enchantments().isEmpty()) detail += (detail.isEmpty() ? "" : " · ") + result.enchantments().size() + " ench";
                // Integer division by 60 gives whole minutes; 185 seconds shows "3m left".
                if (result.remainingSeconds() != null) detail += (detail.isEmpty() ? "" : " · ") + result.remainingSeconds() / 60 + "m left";
                UiRenderer.small(g, font, UiRenderer.clipSmall(font, detail, textRight - detailX), detailX, ry + 20, 0xFFA9B6BB);
                String price = AuctionVisuals.money(result.parsedPrice().longValue()) + " ⛀";
                g.text(font, price, priceRight - font.width(price), ry + 6, MixelTheme.GOLD, false);
                // The right column shows the highest recent paid sale that the market stats hold
                // for this listing's fingerprint.
                MarketModels.SaleStats sales = market.stats(result.fingerprint()).sales();
                String value = sales.highestRecentSale() == null ? "No paid sales" : "Paid " + AuctionVisuals.money(sales.highestRecentSale().doubleValue());
                UiRenderer.small(g, font, value, priceRight - UiRenderer.smallWidth(font, value), ry + 20,
                        sales.highestRecentSale() == null ? MixelTheme.TEXT_DIM : 0xFFA9B6BB);
                // The open arrow is drawn on each row, but click() treats the whole row as the
                // open target.
                int ox = listX + listW - 26, oy = ry + 7;
                boolean openHover = inside(mx, my, ox, oy, 20, 20);
                UiRenderer.button(g, font, ox, oy, 20, 20, "", "↗",
                        hover("open" + (i - scroll), openHover), true, false, MixelTheme.CYAN,
                        UiRenderer.ButtonStyle.GHOST);
                if (openHover) UiRenderer.tooltipNow(g, font, Component.literal("Open in Auction"), mx, my);
            }
            if (items.isEmpty()) {
                // The root menu shows as an empty list until the ALL click lands, so it gets a
                // loading message instead of "no listings".
                boolean root = isRoot(screen);
                UiRenderer.emptyState(g, font, x + w / 2, l.listTop() + Math.max(8, (l.bottom() - l.listTop()) / 2 - 34), w - 80,
                        root ? "↻" : "◇",
                        root ? "Opening all auctions" + UiRenderer.dots()
                                : filterText.isBlank() ? "No listings on this server page"
                                : scanning ? "Scanning auction pages" + UiRenderer.dots() : "No matches in scanned pages",
                        root ? null : filterText.isBlank() ? "Try another category or page."
                                : scanning ? "Results appear here as pages load." : "Scan again or clear the filter.",
                        root ? MixelTheme.CYAN : 0xFFA9B6BB);
            }
            UiRenderer.scrollbar(g, x + w - 8, l.listTop(), l.rows() * ROW_PITCH - 4, scroll,
                    l.rows(), items.size());
        }

        int navY = l.navY();
        // Previous and Next are enabled from the live server slots 45 and 53, not from the
        // capture.
        boolean prev = ready && hasPageControl(AuctionMenu.Control.PREVIOUS);
        boolean next = ready && hasPageControl(AuctionMenu.Control.NEXT);
        UiRenderer.button(g, font, l.prevX(), navY, l.prevW(), BUTTON_H,
                l.prevW() > 30 ? "Previous" : "", "‹",
                hover("prev", prev && inside(mx, my, l.prevX(), navY, l.prevW(), BUTTON_H)),
                prev, false, MixelTheme.GOLD, UiRenderer.ButtonStyle.SECONDARY);
        String pageText = page.number() > 0 ? page.number() + " / " + page.total() : "–";
        int pageX = l.prevX() + l.prevW() + 6;
        UiRenderer.pill(g, pageX, navY + 2, 46, 16, MixelTheme.SURFACE_INSET);
        g.text(font, pageText, pageX + 23 - font.width(pageText) / 2, navY + 6, MixelTheme.TEXT, false);
        UiRenderer.button(g, font, l.nextX(), navY, l.nextW(), BUTTON_H,
                l.nextW() > 30 ? "Next" : "", "›",
                hover("next", next && inside(mx, my, l.nextX(), navY, l.nextW(), BUTTON_H)),
                next, false, MixelTheme.GOLD, UiRenderer.ButtonStyle.SECONDARY);
        boolean refreshHover = ready && inside(mx, my, l.refreshX(), navY, 20, 20);
        UiRenderer.button(g, font, l.refreshX(), navY, 20, 20, "", "↻",
                hover("refresh", refreshHover), ready, false, MixelTheme.CYAN, UiRenderer.ButtonStyle.GHOST);
        if (refreshHover) UiRenderer.tooltipNow(g, font, Component.literal("Refresh this page"), mx, my);
        // Sort is found by the name and lore of captured items, not by a fixed slot.
        AuctionObserver.RawItem sortControl = control(AuctionMenu.Control.SORT);
        boolean sortEnabled = ready && sortControl != null && listingMenu();
        int sortX = l.refreshX() + 26;
        int sortW = w >= 420 ? 62 : 20;
        boolean sortHover = sortEnabled && inside(mx, my, sortX, navY, sortW, 20);
        UiRenderer.button(g, font, sortX, navY, sortW, 20, sortW > 30 ? "Sort" : "", "↕",
                hover("sort", sortHover), sortEnabled, false, MixelTheme.GOLD, UiRenderer.ButtonStyle.SECONDARY);
        if (sortHover) UiRenderer.tooltipNow(g, font,
                Component.literal("Cycle the server auction sort: date, expiry, highest or lowest price"), mx, my);
        int messageX = sortX + sortW + 8, messageW = x + w - 14 - messageX;
        // The footer shows scan progress first, then navigation, then the latest message; in ERROR
        // the message is drawn as a red banner.
        String footer = scanning
                ? "Scanning " + (scanCategory + 1) + "/" + AuctionCatalog.CATEGORIES.size() + " · " + catalog.scannedPages() + " pages"
                : requestedResult != null ? "Opening result page…" : message;
        if (state == State.ERROR && !scanning && !footer.isBlank())
            UiRenderer.banner(g, font, messageX, navY + 1, messageW, "!", footer, 0xFFFF7A7A);
        else if (messageW > 30)
            UiRenderer.small(g, font, UiRenderer.clipSmall(font, footer, messageW), messageX, navY + 7, 0xFFA9B6BB);
    }

    /**
     * Returns true to pass the event to the underlying screen only when the overlay is hidden;
     * every other click, including right clicks, is consumed. Tests run in order: close, filter
     * bar, then controls that need READY or ERROR.
     */
    public boolean click(Screen candidate, MouseButtonEvent event) {
        if (!visible(candidate)) return true;
        if (event.button() != 0) return false;
        Layout l = layout(candidate);
        int x = l.x(), y = l.y(), w = l.w();
        double mx = event.x(), my = event.y();
        // The overlay is reset before the screen's own onClose runs.
        if (inside(mx, my, l.closeX(), y + 10, 20, BUTTON_H)) { close(); candidate.onClose(); return false; }
        if (inside(mx, my, x + 14, y + 84, w - 28, 22)) {
            // The clear zone x + w - 29, 15 px wide, lines up with the × drawn in render.
            if (!filterText.isEmpty() && inside(mx, my, x + w - 29, y + 84, 15, 22)) clearFilter();
            else if ((scanning || !filterText.isEmpty()) && inside(mx, my, x + w - 14 - (filterText.isEmpty() ? 37 : 55), y + 84, 37, 22)) {
                if (scanning) stopScan("Scan stopped. Results collected so far remain available.");
                else { scanComplete = false; scanStartAt = 0; catalog.clear(); if (state == State.READY || state == State.ERROR) startScan(); }
            }
            else { filterFocused = true; filterSelected = false; filterCaret = filterText.length(); }
            return false;
        }
        // While opening or waiting for a page, all other controls are ignored so a second click
        // cannot race the pending one.
        if (state != State.READY && state != State.ERROR) return false;
        if (inside(mx, my, l.marketX(), y + 10, l.marketW(), BUTTON_H)) {
            if (scanning) stopScan("Scan stopped. Results collected so far remain available.");
            if (marketBrowser != null)
                marketBrowser.accept((AbstractContainerScreen<?>) candidate, capture.rawItems());
            return false;
        }
        for (int i = 0; i < CATEGORY_LABELS.size(); i++) {
            if (inside(mx, my, l.categoryX(i), l.categoryRowY(i), l.categoryW(), 18)) {
                if (scanning) stopScan("Scan stopped. Results collected so far remain available.");
                clickStructuralControl(Minecraft.getInstance(), (AbstractContainerScreen<?>) candidate, i + 1, AuctionMenu.Control.CATEGORY); return false;
            }
        }
        filterFocused = false;
        if (inside(mx, my, x + 12, l.listTop(), w - 24, l.rows() * ROW_PITCH)) {
            // Row index from y: for my = listTop + 80 it is 80 / 38 = 2, so scroll + 2; the 4 px
            // gap under a row maps to that row.
            int index = scroll + (int) (my - l.listTop()) / ROW_PITCH; List<AuctionCatalog.Entry> items = listings();
            if (index < items.size()) {
                if (scanning) stopScan("Scan stopped to open a result.");
                openResult(Minecraft.getInstance(), items.get(index));
            }
            return false;
        }
        int navY = l.navY();
        if (inside(mx, my, l.prevX(), navY, l.prevW(), BUTTON_H)) { if (scanning) stopScan("Scan stopped. Results collected so far remain available."); clickStructuralControl(Minecraft.getInstance(), (AbstractContainerScreen<?>) candidate, 45, AuctionMenu.Control.PREVIOUS); }
        else if (inside(mx, my, l.nextX(), navY, l.nextW(), BUTTON_H)) { if (scanning) stopScan("Scan stopped. Results collected so far remain available."); clickStructuralControl(Minecraft.getInstance(), (AbstractContainerScreen<?>) candidate, 53, AuctionMenu.Control.NEXT); }
        else if (inside(mx, my, l.refreshX(), navY, 20, 20)) {
            // Without a server refresh control, the overlay just re-captures the current screen by
            // clearing the signature and ticking.
            AuctionObserver.RawItem refresh = control(AuctionMenu.Control.REFRESH);
            if (refresh != null) clickControl(Minecraft.getInstance(), refresh, AuctionMenu.Control.REFRESH);
            else { signature = ""; tick(Minecraft.getInstance()); }
        }
        else if (inside(mx, my, l.refreshX() + 26, navY, w >= 420 ? 62 : 20, 20)) {
            AuctionObserver.RawItem sort = control(AuctionMenu.Control.SORT);
            if (sort != null && listingMenu())
                clickControl(Minecraft.getInstance(), sort, AuctionMenu.Control.SORT);
        }
        return false;
    }

    /**
     * Moves three rows per wheel event whatever its size, clamped to the last full page of rows.
     */
    public boolean scroll(Screen candidate, double amount) {
        if (!visible(candidate)) return true; int rows = layout(candidate).rows();
        scroll = Math.clamp(scroll - (int) Math.signum(amount) * 3, 0, Math.max(0, listings().size() - rows));
        return false;
    }

    /**
     * While the filter has focus every key is consumed, so keys meant for the screen do not reach
     * it; Escape only removes focus.
     */
    public boolean allowKeyPress(Screen candidate, KeyEvent event) {
        if (!visible(candidate)) return true; if (!filterFocused) return true;
        int key = event.key(); boolean control = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_TAB) filterFocused = false;
        else if (control && key == GLFW.GLFW_KEY_A) filterSelected = true;
        else if (control && key == GLFW.GLFW_KEY_V) insertFilter(Minecraft.getInstance().keyboardHandler.getClipboard().replaceAll("[\\r\\n\\t]", " "));
        else if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (filterSelected) clearFilter();
            else if (filterCaret > 0) {
            // offsetByCodePoints steps over surrogate pairs, so a character outside the BMP is
            // deleted whole.
            int previous = filterText.offsetByCodePoints(filterCaret, -1);
            filterText = filterText.substring(0, previous) + filterText.substring(filterCaret); filterCaret = previous; scroll = 0; scheduleScan(); }
        } else if (key == GLFW.GLFW_KEY_DELETE) {
            if (filterSelected) clearFilter();
            else if (filterCaret < filterText.length()) {
            int next = filterText.offsetByCodePoints(filterCaret, 1);
            filterText = filterText.substring(0, filterCaret) + filterText.substring(next); scroll = 0; scheduleScan(); }
        } else if (key == GLFW.GLFW_KEY_LEFT) { if (filterSelected) filterCaret = 0; else if (filterCaret > 0) filterCaret = filterText.offsetByCodePoints(filterCaret, -1); filterSelected = false; }
        else if (key == GLFW.GLFW_KEY_RIGHT) { if (filterSelected) filterCaret = filterText.length(); else if (filterCaret < filterText.length()) filterCaret = filterText.offsetByCodePoints(filterCaret, 1); filterSelected = false; }
        else if (key == GLFW.GLFW_KEY_HOME) { filterCaret = 0; filterSelected = false; }
        else if (key == GLFW.GLFW_KEY_END) { filterCaret = filterText.length(); filterSelected = false; }
        return false;
    }

    /**
     * Returns false to consume typed characters while the filter has focus; characters that are
     * not allowed in chat are dropped but still consumed.
     */
    public boolean allowCharType(Screen candidate, CharacterEvent event) {
        if (visible(candidate) && filterFocused) {
            if (event.isAllowedChatCharacter()) insertFilter(event.codepointAsString());
            return false;
        }
        return true;
    }

    /**
     * The filter is capped at 80 UTF-16 chars; with 75 present, a 10-char paste keeps its first 5.
     */
    private void insertFilter(String inserted) {
        if (filterSelected) clearFilter();
        if (inserted.isEmpty()) return;
        int room = 80 - filterText.length();
        if (room <= 0) return;
        if (inserted.length() > room) inserted = inserted.substring(0, room);
            filterText = filterText.substring(0, filterCaret) + inserted + filterText.substring(filterCaret);
        filterCaret += inserted.length(); scroll = 0; scheduleScan();
    }

    /**
     * Each edit pushes the start 500 ms ahead; typing at 0, 200 and 400 ms starts the scan at
     * about 900 ms. Nothing is scheduled while a scan runs or after one finished.
     */
    private void scheduleScan() {
        if (!scanning && !scanComplete && !filterText.isBlank()) scanStartAt = System.currentTimeMillis() + 500;
    }

    /**
     * Only the text is reset; the catalog and the scan flags stay, so clearing shows the live page
     * again.
     */
    private void clearFilter() { filterText = ""; filterCaret = 0; filterSelected = false; scroll = 0; }
    private boolean isAuction(Minecraft client) { return client.gui.screen() instanceof AbstractContainerScreen<?> current && AuctionMenu.isAuctionTitle(current.getTitle().getString()); }
    private boolean isRoot(AbstractContainerScreen<?> current) { return AuctionMenu.isRootTitle(current.getTitle().getString()); }
    /**
     * Only items that can be opened are kept, sorted by slot so the list follows the server's grid
     * order.
     */
    private List<AuctionObserver.RawItem> unfilteredListings() {
        return capture.rawItems().stream().filter(item -> item.openContext() != null).sorted(Comparator.comparingInt(AuctionObserver.RawItem::slot)).toList();
    }
    /**
     * A filter searches the whole catalog; the plain view wraps the current page's items as
     * entries tagged with the current category and page.
     */
    private List<AuctionCatalog.Entry> listings() {
        if (!filterText.isBlank()) return catalog.results(filterText);
        int category = AuctionCatalog.categoryIndex(page.category());
        return unfilteredListings().stream().map(item -> new AuctionCatalog.Entry(category, page.number(), item)).toList();
    }

    /**
     * On the same category and page the listing is matched by listingId in the live capture;
     * otherwise it becomes the navigation target, and scanNextAt = 0 lets the first step run now.
     */
    private void openResult(Minecraft client, AuctionCatalog.Entry result) {
        if (result.categoryIndex() == AuctionCatalog.categoryIndex(page.category()) && result.page() == page.number()) {
            AuctionObserver.RawItem current = capture.rawItems().stream().filter(item -> item.openContext() != null && item.openContext().listingId().equals(result.item().openContext().listingId())).findFirst().orElse(null);
            if (current != null) openListing(client, current); else failNavigation();
            return;
        }
        requestedResult = result; navigationSteps = 0; scanNextAt = 0; advanceBackgroundWork(client);
    }

    /**
     * Reads the live slot of the adopted screen, not the capture; outside a listing menu or out of
     * range it gives ItemStack.EMPTY.
     */
    private ItemStack serverControlStack(int slot) {
        return listingMenu() && slot >= 0 && slot < screen.getMenu().slots.size() ? screen.getMenu().slots.get(slot).getItem() : ItemStack.EMPTY;
    }

    /**
     * A tab counts only when a page number is known and its slot holds a stack that is not a
     * listing.
     */
    private boolean hasCategory(int index) {
        if (index < 0 || index >= CATEGORY_LABELS.size()) return false;
        ItemStack stack = serverControlStack(index + 1);
        return page.number() > 0 && isCategoryControl(stack);
    }

    /**
     * Also requires the item's name to resolve to this same catalog index, so a reordered tab row
     * is not clicked.
     */
    private boolean hasExactCategory(int index) {
        if (!hasCategory(index)) return false;
        String name = AuctionMenu.category(serverControlStack(index + 1).getHoverName().getString());
        return name != null && AuctionCatalog.categoryIndex(name) == index;
    }

    /**
     * NEXT is refused on the last page when the total is known, and allowed when the total is 0;
     * PREVIOUS is refused on page 1 or below. The fixed slot must hold a stack that is not a
     * listing.
     */
    private boolean hasPageControl(AuctionMenu.Control kind) {
        if (kind != AuctionMenu.Control.NEXT && kind != AuctionMenu.Control.PREVIOUS) return false;
        if (kind == AuctionMenu.Control.NEXT && page.total() > 0 && page.number() >= page.total()) return false;
        if (kind == AuctionMenu.Control.PREVIOUS && page.number() <= 1) return false;
        ItemStack stack = serverControlStack(kind == AuctionMenu.Control.NEXT ? 53 : 45);
        return !stack.isEmpty() && !hasListingHint(stack);
    }

    /**
     * Also requires the item's name and lore to parse as this same control kind.
     */
    private boolean hasExactPageControl(AuctionMenu.Control kind) {
        if (!hasPageControl(kind)) return false;
        ItemStack stack = serverControlStack(kind == AuctionMenu.Control.NEXT ? 53 : 45);
        ItemLore lore = stack.get(DataComponents.LORE);
        List<String> lines = lore == null ? List.of()
                : lore.lines().stream().map(Component::getString).toList();
        return AuctionMenu.control(stack.getHoverName().getString(), lines) == kind;
    }

    /**
     * A stack whose lore carries the listing preview hint is a listing, so it must never be taken
     * for a control.
     */
    private static boolean hasListingHint(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore != null && AuctionTooltipParser.hasPreviewHint(
                lore.lines().stream().map(Component::getString).toList());
    }

    private static boolean isCategoryControl(ItemStack stack) {
        return !stack.isEmpty() && !hasListingHint(stack);
    }

    /**
     * Re-checks the live slot on the given screen rather than the capture, then clicks; on failure
     * it shows a 2.5 s notice, forces a re-capture and logs a warning instead of clicking.
     */
    private void clickStructuralControl(Minecraft client, AbstractContainerScreen<?> current, int slot, AuctionMenu.Control kind) {
        String title = current.getTitle().getString(); AuctionMenu.Page currentPage = AuctionMenu.page(title);
        boolean listingMenu = !AuctionMenu.isRootTitle(title) && current.getMenu().slots.size() >= 54;
        ItemStack stack = slot >= 0 && slot < current.getMenu().slots.size() ? current.getMenu().slots.get(slot).getItem() : ItemStack.EMPTY;
        boolean known = listingMenu && !stack.isEmpty() && !hasListingHint(stack);
        // &= keeps the earlier checks; a category click needs a known page number and a slot from
        // 1 to 8.
        if (kind == AuctionMenu.Control.CATEGORY) known &= currentPage.number() > 0 && slot >= 1 && slot <= 8 && isCategoryControl(stack);
        else if (kind == AuctionMenu.Control.NEXT) known &= slot == 53 && (currentPage.total() == 0 || currentPage.number() < currentPage.total());
        else if (kind == AuctionMenu.Control.PREVIOUS) known &= slot == 45 && currentPage.number() > 1;
        else known = false;
        boolean currentScreen = client.gui.screen() == current;
        // A PICKUP click while an item is on the cursor would act on that item rather than just
        // press the control, so the click is refused.
        boolean carried = !current.getMenu().getCarried().isEmpty();
        if (!known || client.player == null || client.gameMode == null || !currentScreen
                || !AuctionMenu.isAuctionTitle(title) || carried) {
            message = carried ? "Put the item on your cursor back first." : "Server control changed. Try again.";
            noticeUntil = System.currentTimeMillis() + 2_500; signature = "";
            logger.warn("Auction control unavailable: {} slot={} title={} page={}/{} menu={} playerMenu={} slots={} item={} lore={} known={} currentScreen={} carried={}",
                    kind, slot, title, currentPage.number(), currentPage.total(), current.getMenu().containerId,
                    client.player == null || client.player.containerMenu == null ? -1 : client.player.containerMenu.containerId,
                    current.getMenu().slots.size(), stack.getHoverName().getString(), stack.get(DataComponents.LORE),
                    known, currentScreen, carried);
            return;
        }
        // The pending fields are set before the click so tick can recognise the unchanged menu.
        screen = current; int menuId = current.getMenu().containerId;
        state = State.CHANGING_PAGE; pendingControl = kind; pendingMenuId = menuId; pendingTitle = title; pendingSlot = slot;
        pendingStack = stack.copy(); retried = false; deadline = System.currentTimeMillis() + 8_000;
        message = "Waiting for server page…";
        client.gameMode.handleContainerInput(menuId, slot, 0, ContainerInput.PICKUP, client.player);
        // Read after the click is sent, so the retry fires only if the menu's state id has not
        // moved since.
        pendingStateId = current.getMenu().getStateId();
        // The single retry may come no sooner than 1 s after the click.
        retryAt = System.currentTimeMillis() + 1_000;
        if (debug) logger.info("Auction control click: {} menu={} slot={} page={}/{}", kind, menuId, slot, page.number(), page.total());
    }

    /**
     * Resends at most once per click (the retried flag), only after 1 s, only for category, next
     * or previous, and only when the menu, its state id, its signature and the slot's stack and
     * count are all unchanged and the control still parses exactly.
     */
    private void retryStructuralControl(Minecraft client, AbstractContainerScreen<?> current, String latestSignature) {
        if (retried || System.currentTimeMillis() < retryAt || pendingSlot < 0) return;
        if (pendingControl != AuctionMenu.Control.CATEGORY && pendingControl != AuctionMenu.Control.NEXT
                && pendingControl != AuctionMenu.Control.PREVIOUS) return;
        retried = true;
        if (client.player == null || client.gameMode == null || client.gui.screen() != current
                || client.player.containerMenu != current.getMenu() || !current.getMenu().getCarried().isEmpty()
                || current.getMenu().getStateId() != pendingStateId
                || !latestSignature.equals(signature) || pendingSlot >= current.getMenu().slots.size()) return;
        ItemStack stack = current.getMenu().slots.get(pendingSlot).getItem();
        if (!ItemStack.isSameItemSameComponents(stack, pendingStack) || stack.getCount() != pendingStack.getCount()) return;
        boolean exact = pendingControl == AuctionMenu.Control.CATEGORY
                ? hasExactCategory(pendingSlot - 1) : hasExactPageControl(pendingControl);
        if (!exact) return;
        client.gameMode.handleContainerInput(pendingMenuId, pendingSlot, 0, ContainerInput.PICKUP, client.player);
        message = "Waiting for server page… Retried once.";
        if (debug) logger.info("Auction control retry: {} menu={} slot={}", pendingControl, pendingMenuId, pendingSlot);
    }

    /**
     * Gives the first captured item whose name and lore parse as kind, or null.
     */
    private AuctionObserver.RawItem control(AuctionMenu.Control kind) {
        return capture.rawItems().stream().filter(item -> AuctionMenu.control(item.name(), item.lore()) == kind).findFirst().orElse(null);
    }

    /**
     * A listing menu has at least 54 slots (six rows) and a title that is not the root title.
     */
    private boolean listingMenu() { return screen != null && screen.getMenu().slots.size() >= 54 && !isRoot(screen); }
    /** A control item is a non-empty stack that is not itself an openable listing. */
    private boolean safeControlItem(AuctionObserver.RawItem item) {
        return item != null && item.stack() != null
                && !item.stack().isEmpty() && item.openContext() == null;
    }

    /**
     * Used only in the debug log: the fixed slots for next and previous, otherwise the captured
     * control's slot or -1.
     */
    private int slot(AuctionMenu.Control kind) {
        if (kind == AuctionMenu.Control.NEXT && hasPageControl(kind)) return 53;
        if (kind == AuctionMenu.Control.PREVIOUS && hasPageControl(kind)) return 45;
        AuctionObserver.RawItem found = control(kind); return found == null ? -1 : found.slot();
    }

    /**
     * Used for ALL, REFRESH and SORT; a failed check sets ERROR and forces a re-capture instead of
     * clicking.
     */
    private void clickControl(Minecraft client, AuctionObserver.RawItem item, AuctionMenu.Control kind) {
        if (item == null || !validControl(client, item, kind)
                || AuctionMenu.control(item.name(), item.lore()) != kind) {
            message = "Auction control changed. Page refreshed."; state = State.ERROR; signature = ""; return;
        }
        int oldId = screen.getMenu().containerId; int oldSlot = item.slot();
        // pendingSlot -1 turns the retry off; REFRESH and SORT finish on a signature change, while
        // ALL, with the root's id and title, waits in tick's same-menu branch.
        state = State.CHANGING_PAGE; pendingControl = kind; pendingMenuId = oldId; pendingTitle = screen.getTitle().getString(); pendingSlot = -1; deadline = System.currentTimeMillis() + 8_000;
        message = "Waiting for server page…";
        client.gameMode.handleContainerInput(oldId, oldSlot, 0, ContainerInput.PICKUP, client.player);
        if (debug) logger.info("Auction control click: {} menu={} slot={} page={}/{}", kind, oldId, oldSlot, page.number(), page.total());
    }

    /**
     * Checks twice: valid() compares the live slot with the captured item, then the fresh
     * capture's open context must match the expected one at the current time before the click is
     * sent.
     */
    private void openListing(Minecraft client, AuctionObserver.RawItem item) {
        if (!valid(client, item) || item.openContext() == null) {
            message = "Listing is no longer available on this auction page."; state = State.ERROR; signature = ""; return;
        }
        AuctionObserver.Capture current = observer.capture(client);
        AuctionObserver.RawItem now = current.rawItems().stream().filter(raw -> raw.slot() == item.slot()).findFirst().orElse(null);
        AuctionObserver.OpenContext expected = item.openContext();
        AuctionObserver.OpenContext actual = now == null ? null : now.openContext();
        if (actual == null || !expected.matches(actual.containerId(), actual.stateId(), actual.slot(),
                actual.quantity(), actual.baseItem(), actual.specialItemId(), actual.normalizedFingerprint(),
                actual.price(), actual.listingId(), System.currentTimeMillis())) {
            message = "Listing is no longer available on this auction page."; state = State.ERROR; signature = ""; return;
        }
        // The 60 s deadline limits how long a non-container screen may replace the auction screen
        // before tick closes the overlay.
        pendingReturn = true; deadline = System.currentTimeMillis() + 60_000;
        client.gameMode.handleContainerInput(expected.containerId(), expected.slot(), 0, ContainerInput.PICKUP, client.player);
    }

    /**
     * The adopted screen must still be open as the player's menu, with the same title and state id
     * as at capture, an empty cursor and the slot in range; then the live slot must match the
     * item's stack, quantity, price and fingerprint.
     */
    private boolean valid(Minecraft client, AuctionObserver.RawItem item) {
        if (screen == null || client.player == null || client.gameMode == null || client.gui.screen() != screen || client.player.containerMenu != screen.getMenu()
                || !AuctionMenu.isAuctionTitle(screen.getTitle().getString())
                || !Objects.equals(capturedTitle, screen.getTitle().getString())
                || capturedStateId != screen.getMenu().getStateId()
                || !screen.getMenu().getCarried().isEmpty() || item.slot() < 0 || item.slot() >= screen.getMenu().slots.size()) return false;
        AuctionObserver.RawItem now = observer.capture(client).rawItems().stream()
                .filter(raw -> raw.slot() == item.slot()).findFirst().orElse(null);
        return now != null && screen.getMenu().containerId == (item.openContext() == null
                ? screen.getMenu().containerId : item.openContext().containerId())
                && ItemStack.isSameItemSameComponents(now.stack(), item.stack())
                && now.quantity() == item.quantity()
                && Objects.equals(now.parsedPrice(), item.parsedPrice())
                && Objects.equals(now.fingerprint(), item.fingerprint());
    }

    /**
     * Same screen checks as valid() but without the title and state id freeze; the live slot must
     * hold a control-like stack with the same item id, then each kind has its own rule.
     */
    private boolean validControl(Minecraft client, AuctionObserver.RawItem item, AuctionMenu.Control kind) {
        if (screen == null || client.player == null || client.gameMode == null || client.gui.screen() != screen
                || client.player.containerMenu != screen.getMenu()
                || !AuctionMenu.isAuctionTitle(screen.getTitle().getString())
                || !screen.getMenu().getCarried().isEmpty()
                || item.slot() < 0 || item.slot() >= screen.getMenu().slots.size()) return false;
        AuctionObserver.RawItem now = observer.capture(client).rawItems().stream()
                .filter(raw -> raw.slot() == item.slot()).findFirst().orElse(null);
        if (now == null || !safeControlItem(now) || !Objects.equals(now.itemId(), item.itemId())) return false;
        return switch (kind) {
            case CATEGORY -> listingMenu() && item.slot() >= 1 && item.slot() <= 8;
            case NEXT -> listingMenu() && (page.total() == 0 || page.number() < page.total())
                    && item.slot() == 53;
            case PREVIOUS -> listingMenu() && page.number() > 1 && item.slot() == 45;
            // These kinds are confirmed by parsing the live stack's name and lore again.
            case ALL, REFRESH, SORT -> AuctionMenu.control(now.name(), now.lore()) == kind;
            default -> false;
        };
    }

    /**
     * Half-open test: with x = 10 and w = 20, columns 10 to 29 hit and 30 does not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    /**
     * Resets the state, screen, filter, scan and catalog so the next open starts clean; message
     * and page are left as they were.
     */
    private void close() { state = State.CLOSED; screen = null; capture = new AuctionObserver.Capture(List.of(), List.of()); pendingReturn = false; signature = ""; openedAll = false; pendingControl = AuctionMenu.Control.NONE; pendingSlot = -1; filterFocused = false; clearFilter(); scanning = false; scanComplete = false; requestedResult = null; catalog.clear(); }
}
