// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public final class Slot {
    public final int index;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int index) { this.index = index; }

    public ItemStack getItem() { return item; }
    public void set(ItemStack item) { this.item = item == null ? ItemStack.EMPTY : item; }
}
