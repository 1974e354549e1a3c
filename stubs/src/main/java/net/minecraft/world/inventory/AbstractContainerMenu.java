// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    public int getStateId() { return stateId; }
    public ItemStack getCarried() { return carried; }

    /** Host: the server puts a stack in a slot, which moves the state id on. */
    public void setItem(int slot, ItemStack stack) { slots.get(slot).set(stack); stateId++; }
    public void setCarried(ItemStack stack) { carried = stack; }
}
