/*
 * Collects auction listings page by page, keyed by category index and page number, so searches can
 * run over every scanned page at once. record stores one parsed page's items and replaces any
 * earlier scan of that page. Both record and clear bump a revision counter. results uses that
 * counter and the last query to hand back its cached filtered list until the stored pages change.
 */
package dev.sydetor.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class AuctionCatalog {
    /**
     * Order matters: a category's position in this list is the index stored in Entry and PageKey.
     */
    public static final List<String> CATEGORIES = List.of("Unsortiert", "Blöcke", "Essen",
            "Ausrüstung", "Bücher", "Job Items", "Spezial Items", "Möbel");

    public record Entry(int categoryIndex, int page, AuctionObserver.RawItem item) {}

    private record PageKey(int categoryIndex, int page) {}
    private final Map<PageKey, List<Entry>> pages = new LinkedHashMap<>();
    private final Map<Integer, Integer> totals = new HashMap<>();
    private long revision;
    private long lastFilteredRevision = -1;
    private String lastQuery;
    private List<Entry> lastResults = List.of();

    public static int categoryIndex(String category) {
        String canonical = AuctionMenu.category(category);
        if (canonical == null) return -1;
        // AuctionMenu also accepts the spelling without a space; it is folded here so both
        // spellings map to one index.
        if ("Spezialitems".equals(canonical)) canonical = "Spezial Items";
        return CATEGORIES.indexOf(canonical);
    }

    /**
     * Two listings count as the same only if both have an open context and every compared field
     * matches; a missing context on either side gives false.
     */
    public static boolean sameListing(Entry expected, AuctionObserver.RawItem current) {
        if (expected == null || expected.item().openContext() == null
                || current == null || current.openContext() == null) return false;
        AuctionObserver.OpenContext left = expected.item().openContext();
        AuctionObserver.OpenContext right = current.openContext();
        return Objects.equals(left.listingId(), right.listingId())
                && Objects.equals(left.normalizedFingerprint(), right.normalizedFingerprint())
                && Objects.equals(left.specialItemId(), right.specialItemId())
                && Objects.equals(left.baseItem(), right.baseItem())
                && left.price() == right.price() && left.quantity() == right.quantity();
    }

    public void record(AuctionMenu.Page parsed, List<AuctionObserver.RawItem> items) {
        int category = categoryIndex(parsed.category());
        // Unknown categories and pages below 1 are ignored; AuctionMenu.page reports 0 when a
        // title has no counter.
        if (category < 0 || parsed.number() < 1) return;
        PageKey key = new PageKey(category, parsed.number());
        // Items without an open context are dropped, so every stored Entry has one, which
        // sameListing relies on.
        pages.put(key, items.stream().filter(item -> item.openContext() != null)
                .map(item -> new Entry(category, parsed.number(), item)).toList());
        revision++;
        if (parsed.total() > 0) totals.put(category, parsed.total());
    }

    public boolean scanned(int category, int page) {
        return pages.containsKey(new PageKey(category, page));
    }

    public int scannedPages() {
        return pages.size();
    }

    /**
     * Each category with no known total counts as one page. For example, totals of 3 and 5 for two
     * of the eight categories give 8 + 6 = 14.
     */
    public int estimatedPages() {
        int known = totals.values().stream().mapToInt(Integer::intValue).sum();
        return known + CATEGORIES.size() - totals.size();
    }

    public List<Entry> results(String query) {
        // The cached list is reused only if nothing was recorded or cleared since the last call
        // and the query is identical.
        if (revision == lastFilteredRevision && query.equals(lastQuery)) return lastResults;
        List<Entry> filtered = new ArrayList<>();
        for (List<Entry> entries : pages.values()) entries.stream()
                .filter(entry -> AuctionPageFilter.matches(query, entry.item().name(), entry.item().itemId(),
                        entry.item().eventItem() == null ? null : entry.item().eventItem().definitionId(),
                        entry.item().enchantments()))
                .forEach(filtered::add);
        lastResults = List.copyOf(filtered);
        lastQuery = query;
        lastFilteredRevision = revision;
        return lastResults;
    }

    public void clear() {
        pages.clear();
        totals.clear();
        revision++;
    }
}
