/*
 * Reads an auction listing's lore lines as the server writes them in German: "Preis: 1.234,50",
 * "Verkäufer: Name", "Verbleibende Zeit: 1d 2h 3m" and, on event items, "Zustand: Neu".
 * hasPreviewHint finds the click hint ("Klicke für eine Vorschau", "Klicke zum Kaufen") that only
 * listings carry, which tells a listing from a menu control.
 */
package dev.sydetor.market;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AuctionTooltipParser {
    public enum Condition { NEW, GOOD, WORN, DAMAGED }
    public record Tooltip(BigDecimal price, String seller, Long remainingSeconds, Condition condition) {}

    private static final Pattern PRICE = Pattern.compile("^(?:sofortkauf)?preis\\s*:?\\s*([\\d.,]+)");
    private static final Pattern SELLER = Pattern.compile("^(?:verkaufer|anbieter)\\s*:?\\s*(\\S+)");
    private static final Pattern TIME = Pattern.compile("^(?:verbleibende zeit|restzeit|endet in|lauft ab in)\\s*:?\\s*(.+)");
    private static final Pattern TIME_PART = Pattern.compile("(\\d+)\\s*(tage?n?|d|stunden?|std|h|minuten?|min|m|sekunden?|sek|s)\\b");
    private static final Pattern CONDITION = Pattern.compile("^zustand\\s*:?\\s*(\\S+)");
    private static final Pattern HINT = Pattern.compile("\\b(?:vorschau|kaufen)\\b");

    private AuctionTooltipParser() {}

    public static Tooltip parse(List<String> lore) {
        BigDecimal price = null; String seller = null; Long seconds = null; Condition condition = null;
        for (String line : lore) {
            String key = key(line);
            Matcher m;
            if ((m = PRICE.matcher(key)).find()) price = price(m.group(1));
            else if ((m = SELLER.matcher(MarketText.plain(line).toLowerCase(Locale.ROOT).replace("ä", "a"))).find())
                seller = MarketText.plain(line).substring(MarketText.plain(line).length() - m.group(1).length());
            else if ((m = TIME.matcher(key)).find()) seconds = seconds(m.group(1));
            else if ((m = CONDITION.matcher(key)).find()) condition = condition(m.group(1));
        }
        return new Tooltip(price, seller, seconds, condition);
    }

    public static boolean hasPreviewHint(List<String> lore) {
        return lore != null && lore.stream().anyMatch(line -> HINT.matcher(key(line)).find());
    }

    /**
     * German grouping: "1.234,50" is 1234.50 and "1.234" is 1234. A lone dot followed by one or
     * two digits ("12.5") is read as a decimal point. Gives null for text that is no amount.
     */
    static BigDecimal price(String text) {
        String digits = text.replaceAll("[.,]+$", "");
        if (digits.contains(",")) digits = digits.replace(".", "").replace(',', '.');
        else if (!digits.matches("\\d+\\.\\d{1,2}")) digits = digits.replace(".", "");
        try { return new BigDecimal(digits); } catch (NumberFormatException e) { return null; }
    }

    /** "1d 2h 3m 4s" or "2 Stunden 5 Minuten"; null when no part is found. */
    static Long seconds(String text) {
        Matcher m = TIME_PART.matcher(text);
        long total = 0; boolean found = false;
        while (m.find()) {
            found = true;
            long n = Long.parseLong(m.group(1));
            char unit = m.group(2).charAt(0);
            total += n * switch (unit) { case 't', 'd' -> 86_400; case 'h' -> 3_600; case 'm' -> 60; default -> m.group(2).equals("std") || m.group(2).startsWith("stunde") ? 3_600 : 1; };
        }
        return found ? total : null;
    }

    private static Condition condition(String word) {
        return switch (word) {
            case "neu", "neuwertig" -> Condition.NEW;
            case "gut" -> Condition.GOOD;
            case "gebraucht", "abgenutzt" -> Condition.WORN;
            case "beschadigt", "kaputt" -> Condition.DAMAGED;
            default -> null;
        };
    }

    /** Lowercase plain text without accents, so "Verkäufer" reads "verkaufer". */
    static String key(String line) {
        return Normalizer.normalize(MarketText.plain(line).toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
            .replaceAll("\\p{M}+", "").replace('ß', 's').replaceAll("\\s+", " ");
    }
}
