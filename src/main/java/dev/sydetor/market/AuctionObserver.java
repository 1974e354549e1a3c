/*
 * Reads the open auction chest into raw items and market observations. Only the chest's own slots
 * are read, not the player's inventory below them. A stack counts as a listing when its lore has
 * the preview hint and a price; only listings get an OpenContext, which holds what must still be
 * true when the player asks to open the listing later: the same menu, state, slot, item, amount,
 * price and listing, before its time has run out.
 */
package dev.sydetor.market;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class AuctionObserver {
    /** listings holds one observation per listing; rawItems every non-empty chest slot. */
    public record Capture(List<MarketModels.Observation> listings, List<RawItem> rawItems) {}

    /** An event item: the server's special item with its id and its condition. */
    public record EventItem(String definitionId, AuctionTooltipParser.Condition condition) {}

    public record RawItem(int slot, ItemStack stack, String name, List<String> lore, String itemId, int quantity,
                          BigDecimal parsedPrice, String seller, String fingerprint, List<String> enchantments,
                          Long remainingSeconds, EventItem eventItem, OpenContext openContext) {}

    /** price is in whole coins; expiresAt is Long.MAX_VALUE when the lore gives no time left. */
    public record OpenContext(int containerId, int stateId, int slot, int quantity, String baseItem,
                              String specialItemId, String normalizedFingerprint, long price, String listingId,
                              long expiresAt) {
        public boolean matches(int containerId, int stateId, int slot, int quantity, String baseItem,
                               String specialItemId, String normalizedFingerprint, long price, String listingId,
                               long now) {
            return now < expiresAt && this.containerId == containerId && this.stateId == stateId
                    && this.slot == slot && this.quantity == quantity && this.price == price
                    && Objects.equals(this.baseItem, baseItem) && Objects.equals(this.specialItemId, specialItemId)
                    && Objects.equals(this.normalizedFingerprint, normalizedFingerprint)
                    && Objects.equals(this.listingId, listingId);
        }
    }

    public Capture capture(Minecraft client) {
        if (!(client.gui.screen() instanceof AbstractContainerScreen<?> screen)) return new Capture(List.of(), List.of());
        AbstractContainerMenu menu = screen.getMenu();
        int chestSlots = menu instanceof ChestMenu chest ? chest.getRowCount() * 9 : Math.max(0, menu.slots.size() - 36);
        long now = System.currentTimeMillis();
        List<MarketModels.Observation> listings = new ArrayList<>();
        List<RawItem> items = new ArrayList<>();
        for (int slot = 0; slot < Math.min(chestSlots, menu.slots.size()); slot++) {
            ItemStack stack = menu.slots.get(slot).getItem();
            if (stack.isEmpty()) continue;
            RawItem item = read(menu, slot, stack, now);
            items.add(item);
            if (item.openContext() != null) listings.add(new MarketModels.Observation(item.fingerprint(), item.name(),
                    item.itemId(), item.seller(), item.parsedPrice(), item.quantity(), now, item.openContext().expiresAt()));
        }
        return new Capture(List.copyOf(listings), List.copyOf(items));
    }

    private static RawItem read(AbstractContainerMenu menu, int slot, ItemStack stack, long now) {
        String name = MarketText.plain(stack.getHoverName().getString()), nameKey = AuctionTooltipParser.key(name);
        ItemLore itemLore = stack.get(DataComponents.LORE);
        List<String> lore = itemLore == null ? List.of() : itemLore.lines().stream().map(Component::getString).toList();
        String itemId = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        List<String> enchantments = new ArrayList<>();
        enchantments(stack.get(DataComponents.ENCHANTMENTS), enchantments);
        enchantments(stack.get(DataComponents.STORED_ENCHANTMENTS), enchantments);
        enchantments.sort(null);
        AuctionTooltipParser.Tooltip tooltip = AuctionTooltipParser.parse(lore);
        EventItem event = tooltip.condition() == null ? null
                : new EventItem(nameKey.replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", ""), tooltip.condition());
        String fingerprint = itemId + "|" + nameKey + "|" + String.join(",", enchantments)
                + (event == null ? "" : "|" + event.condition());
        OpenContext context = null;
        if (tooltip.price() != null && AuctionTooltipParser.hasPreviewHint(lore)) {
            long expiresAt = tooltip.remainingSeconds() == null ? Long.MAX_VALUE : now + tooltip.remainingSeconds() * 1000;
            String listingId = tooltip.seller() + "|" + tooltip.price().toPlainString() + "|" + stack.getCount() + "|" + fingerprint;
            context = new OpenContext(menu.containerId, menu.getStateId(), slot, stack.getCount(), itemId,
                    event == null ? null : event.definitionId(), fingerprint, tooltip.price().longValue(), listingId, expiresAt);
        }
        return new RawItem(slot, stack.copy(), name, lore, itemId, stack.getCount(), tooltip.price(), tooltip.seller(),
                fingerprint, List.copyOf(enchantments), tooltip.remainingSeconds(), event, context);
    }

    /** Each enchantment as its id's path and level, for example "sharpness 5". */
    private static void enchantments(ItemEnchantments found, List<String> into) {
        if (found == null) return;
        found.keySet().forEach(holder -> into.add(holder.getRegisteredName().substring(holder.getRegisteredName().indexOf(':') + 1)
                + " " + found.getLevel(holder)));
    }
}
