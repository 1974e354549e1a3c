// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    public boolean containsPoint(int x, int y) { return x >= left && x < left + width && y >= top && y < top + height; }
}
