/*
 * The items whose event condition is worth a badge: the server wears event tools, weapons and
 * armour down, so only damageable kinds carry a meaningful condition. Blocks, food and other
 * stackables may still have a condition line in their lore, but it is shown as plain detail.
 */
package dev.sydetor.special;

import java.util.List;
import java.util.Set;

public final class ConditionEligibleItems {
    private static final List<String> SUFFIXES = List.of("_sword", "_axe", "_pickaxe", "_shovel", "_hoe",
            "_helmet", "_chestplate", "_leggings", "_boots", "_spear");
    private static final Set<String> ITEMS = Set.of("bow", "crossbow", "trident", "mace", "shield", "elytra",
            "fishing_rod", "shears", "flint_and_steel", "carrot_on_a_stick", "warped_fungus_on_a_stick", "brush");

    private ConditionEligibleItems() {}

    /** itemId may carry a namespace ("minecraft:diamond_sword"); a null id is not eligible. */
    public static boolean supports(String itemId) {
        if (itemId == null) return false;
        String path = itemId.substring(itemId.indexOf(':') + 1);
        return ITEMS.contains(path) || SUFFIXES.stream().anyMatch(path::endsWith);
    }
}
