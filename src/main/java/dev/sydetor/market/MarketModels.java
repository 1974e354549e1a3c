/*
 * Value types shared by the market service, the HUD deal widget and the overlay: a recorded
 * listing observation, a deal candidate and the sale statistics of one item fingerprint.
 */
package dev.sydetor.market;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public final class MarketModels {
    private MarketModels() {}

    /** One listing as seen in the auction menu at a given time. */
    public record Observation(String fingerprint, String name, String itemId, String seller, BigDecimal price,
                              int quantity, long seenAt, long endsAt) {}

    /** A paid sale: a listing that left the menu before its time ran out. */
    public record Sale(String fingerprint, String name, BigDecimal price, int quantity, long soldAt) {}

    public record DealCandidate(String fingerprint, String name, String itemId, BigDecimal price,
                                BigDecimal referencePrice, int quantity, long foundAt) {
        /** How far price lies below referencePrice, in percent (0..100). */
        public int discountPercent() {
            if (price == null || referencePrice == null || referencePrice.signum() <= 0) return 0;
            BigDecimal ratio = referencePrice.subtract(price).multiply(BigDecimal.valueOf(100))
                .divide(referencePrice, 0, RoundingMode.DOWN);
            return Math.max(0, Math.min(100, ratio.intValue()));
        }
    }

    /** Recent paid sales of one fingerprint, newest first. */
    public record SaleStats(List<Sale> recent) {
        public BigDecimal highestRecentSale() {
            return recent.stream().map(Sale::price).max(BigDecimal::compareTo).orElse(null);
        }
    }

    /** Everything recorded for one fingerprint. */
    public record Stats(String fingerprint, List<Observation> observations, SaleStats sales) {}
}
