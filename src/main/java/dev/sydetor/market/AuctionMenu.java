/*
 * Reads auction menu titles and item names to tell which screen and which button the player is
 * looking at. All comparisons go through key. key passes text through MarketText.plain, lowercases
 * it, strips accents and collapses whitespace, so umlauts and spacing do not affect matches. page
 * splits a title into a page counter and a category. control classifies a button from its name and
 * lore. category maps text to one of the known category spellings.
 */
package dev.sydetor.market;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AuctionMenu {
    public enum Control { ALL, PREVIOUS, NEXT, REFRESH, SORT, CATEGORY, NONE }
    public record Page(int number, int total, String category) {}

    /**
     * Finds the first "n / m" counter; for example, "2/7" gives page 2 of 7.
     */
    private static final Pattern PAGE = Pattern.compile("(?iu)(\\d+)\\s*/\\s*(\\d+)");
    private static final List<String> CATEGORIES = List.of("Unsortiert", "Blöcke",
            "Essen", "Ausrüstung", "Bücher", "Job Items", "Spezial Items", "Spezialitems", "Möbel");

    private AuctionMenu() {}

    public static Page page(String title) {
        String plain = MarketText.plain(title == null ? "" : title);
        Matcher matcher = PAGE.matcher(plain);
        int page = 0, total = 0;
        boolean found = matcher.find();
        if (found) {
            page = Integer.parseInt(matcher.group(1));
            total = Integer.parseInt(matcher.group(2));
        }
        // The category follows a '>' or '|' separator placed before the page counter.
        int separator = plain.indexOf('>');
        if (separator < 0) separator = plain.indexOf('|');
        // A separator that comes after the counter is not the category separator, so it is
        // ignored.
        if (found && separator >= matcher.start()) separator = -1;
        int end = found ? matcher.start() : plain.length();
        // For the plain title "Auktionen > Essen (2/7)", the text between '>' and the counter is "
        // Essen (". Trailing spaces and brackets are removed, leaving "Essen". With no separator,
        // the category is "Alle Auktionen".
        String category = separator >= 0
            ? plain.substring(separator + 1, end).replaceAll("[\\s(<‹«]+$", "").trim()
            : "Alle Auktionen";
        return new Page(page, total, category);
    }

    public static boolean isRootTitle(String title) {
        return key(title).equals("auktionen");
    }

    /**
     * The checks run in order and the first match wins, so a button named after a category with
     * fitting lore is CATEGORY before the paging tests run. The expected words are written without
     * umlauts because key removes them.
     */
    public static Control control(String name, List<String> lore) {
        String title = key(name);
        String text = key(String.join(" ", lore == null ? List.of() : lore));
        if (title.startsWith("alle auktionen") && text.contains("alle auktionen")) return Control.ALL;
        if (category(name) != null && (text.contains("kategorie") || text.contains("items dieser"))) return Control.CATEGORY;
        if (matches(title, "nachste seite", "nachste", "weiter", "next page", "next")
            || title.startsWith("nachste seite ") || title.startsWith("weiter zu seite ")
            || text.contains("nachste seite") || text.contains("nachsten seite")) return Control.NEXT;
        if (matches(title, "vorherige seite", "vorherige", "zuruck", "previous page", "previous")
            || title.startsWith("vorherige seite ") || title.startsWith("zuruck zu seite ")
            || text.contains("vorherige seite")) return Control.PREVIOUS;
        if (matches(title, "aktualisieren", "refresh", "neu laden")) return Control.REFRESH;
        // SORT needs all four sort options in the lore, not just the title.
        if (title.startsWith("sortiere auktionen nach") && text.contains("erstelldatum")
            && text.contains("ablaufdatum") && text.contains("hochster preis") && text.contains("niedrigster preis")) {
            return Control.SORT;
        }
        return Control.NONE;
    }

    public static String category(String title) {
        // A trailing count such as " 12 auktionen ..." is cut off, so "Essen 12 Auktionen" still
        // matches. The result uses the list's own spelling, or null if nothing matches.
        String normalized = key(title).replaceAll("\\s+\\d+\\s+auktionen.*$", "").trim();
        for (String category : CATEGORIES) {
            if (key(category).equals(normalized)) return category;
        }
        return null;
    }

    public static boolean isAuctionTitle(String title) {
        String key = key(title);
        return key.equals("auktionen") || key.equals("alle auktionen") || key.startsWith("auktionen >")
            || key.startsWith("auktionen |") || key.startsWith("auktionen (")
            || key.startsWith("alle auktionen (") || key.startsWith("alle auktionen >")
            || key.startsWith("alle auktionen |");
    }

    private static boolean matches(String value, String... expected) {
        for (String candidate : expected) if (value.equals(candidate)) return true;
        return false;
    }

    private static String key(String value) {
        String text = MarketText.plain(value == null ? "" : value).toLowerCase(Locale.ROOT).trim();
        // NFD splits 'ö' into 'o' plus a mark, which is then removed. 'ß' has no decomposition, so
        // it is replaced separately.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
            .replaceAll("\\p{M}+", "").replace('ß', 's').replaceAll("\\s+", " ");
    }
}
