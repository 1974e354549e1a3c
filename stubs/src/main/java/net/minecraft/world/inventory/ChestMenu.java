// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.inventory;

/** A chest of rows × 9 slots followed by the player's 36 inventory slots. */
public final class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(int containerId, int rows) {
        super(containerId);
        this.rows = rows;
        for (int i = 0; i < rows * 9 + 36; i++) slots.add(new Slot(i));
    }

    public int getRowCount() { return rows; }
}
