/*
 * The market records of this session. capture stores each listing of an auction page once, keyed
 * by fingerprint, seller, price and amount; seeing it again only refreshes it. A listing that was
 * on the previous page and is gone when that same page is read again (the two captures share at
 * least one listing, and no newPage came between) while its time had not yet run out was
 * bought: it becomes a paid sale. A new listing whose price per item lies at or below 70 % of the
 * median of the other recorded listings of its fingerprint (at least three) is a deal; the best
 * deal of a capture goes to the consumer that the program hands in.
 */
package dev.sydetor.market;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class MarketService {
    private static final BigDecimal DEAL_RATIO = new BigDecimal("0.70");
    private static final int DEAL_MIN_RECORDS = 3;
    private static final long RECENT_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Consumer<MarketModels.DealCandidate> dealConsumer;
    private final Map<String, MarketModels.Observation> observations = new LinkedHashMap<>();
    private final List<MarketModels.Sale> sales = new ArrayList<>();
    private final List<MarketModels.DealCandidate> deals = new ArrayList<>();
    private Set<String> previousPage = Set.of();

    public MarketService(Consumer<MarketModels.DealCandidate> dealConsumer) { this.dealConsumer = dealConsumer; }

    public void capture(AuctionObserver.Capture capture) {
        long now = System.currentTimeMillis();
        Set<String> page = new HashSet<>();
        MarketModels.DealCandidate best = null;
        for (MarketModels.Observation seen : capture.listings()) {
            String key = key(seen);
            page.add(key);
            if (observations.put(key, seen) != null) continue;
            MarketModels.DealCandidate deal = deal(seen, key, now);
            if (deal != null && (best == null || deal.discountPercent() > best.discountPercent())) best = deal;
        }
        if (page.stream().anyMatch(previousPage::contains)) {
            for (String gone : previousPage) {
                MarketModels.Observation sold = observations.get(gone);
                if (page.contains(gone) || sold == null || now >= sold.endsAt()) continue;
                sales.addFirst(new MarketModels.Sale(sold.fingerprint(), sold.name(), sold.price(), sold.quantity(), now));
            }
        }
        previousPage = page;
        if (best != null) {
            deals.addFirst(best);
            dealConsumer.accept(best);
        }
    }

    /** The next capture is not that same page read again, such as the page read after a sort. */
    public void newPage() { previousPage = Set.of(); }

    public List<MarketModels.Observation> observations() { return List.copyOf(observations.values()); }

    /** Deals found so far, newest first. */
    public List<MarketModels.DealCandidate> deals() { return List.copyOf(deals); }

    /** Never null: an unknown fingerprint has no observations and no sales. */
    public MarketModels.Stats stats(String fingerprint) {
        long since = System.currentTimeMillis() - RECENT_MILLIS;
        return new MarketModels.Stats(fingerprint,
                observations.values().stream().filter(seen -> seen.fingerprint().equals(fingerprint)).toList(),
                new MarketModels.SaleStats(sales.stream()
                        .filter(sale -> sale.fingerprint().equals(fingerprint) && sale.soldAt() >= since).toList()));
    }

    private MarketModels.DealCandidate deal(MarketModels.Observation seen, String key, long now) {
        List<BigDecimal> others = observations.entrySet().stream()
                .filter(entry -> !entry.getKey().equals(key) && entry.getValue().fingerprint().equals(seen.fingerprint()))
                .map(entry -> unit(entry.getValue())).sorted().toList();
        if (others.size() < DEAL_MIN_RECORDS) return null;
        BigDecimal median = others.size() % 2 == 1 ? others.get(others.size() / 2)
                : others.get(others.size() / 2 - 1).add(others.get(others.size() / 2)).divide(BigDecimal.TWO, 2, RoundingMode.HALF_UP);
        BigDecimal reference = median.multiply(BigDecimal.valueOf(seen.quantity()));
        if (seen.price().compareTo(reference.multiply(DEAL_RATIO)) > 0) return null;
        return new MarketModels.DealCandidate(seen.fingerprint(), seen.name(), seen.itemId(), seen.price(), reference,
                seen.quantity(), now);
    }

    private static BigDecimal unit(MarketModels.Observation seen) {
        return seen.price().divide(BigDecimal.valueOf(Math.max(1, seen.quantity())), 2, RoundingMode.HALF_UP);
    }

    private static String key(MarketModels.Observation seen) {
        return seen.fingerprint() + "|" + seen.seller() + "|" + seen.price().toPlainString() + "|" + seen.quantity();
    }
}
