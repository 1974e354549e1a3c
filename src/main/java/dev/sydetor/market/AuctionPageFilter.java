/*
 * The overlay's search over every scanned auction page. The query is split into words, and each
 * word must occur in the listing's name, its item id (also read with spaces for underscores), its
 * event definition id or one of its enchantments. Matching ignores case, accents and formatting
 * codes, so "rustung" finds "Rüstung". A blank query matches every listing.
 */
package dev.sydetor.market;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AuctionPageFilter {
    private AuctionPageFilter() {}

    public static boolean matches(String query, String name, String itemId, String definitionId, Collection<String> enchantments) {
        if (query == null || query.isBlank()) return true;
        List<String> fields = new ArrayList<>();
        fields.add(AuctionTooltipParser.key(name));
        if (itemId != null) {
            String id = AuctionTooltipParser.key(itemId);
            fields.add(id);
            fields.add(id.substring(id.indexOf(':') + 1).replace('_', ' '));
        }
        if (definitionId != null) fields.add(AuctionTooltipParser.key(definitionId).replace('_', ' '));
        if (enchantments != null) enchantments.forEach(enchantment -> fields.add(AuctionTooltipParser.key(enchantment)));
        for (String word : AuctionTooltipParser.key(query).strip().split(" ")) {
            if (fields.stream().noneMatch(field -> field.contains(word))) return false;
        }
        return true;
    }
}
