// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width, height;
    private double guiScale;

    public Window(int width, int height, double guiScale) { setSize(width, height, guiScale); }

    /** Host: the window's size in pixels and its GUI scale. */
    public void setSize(int width, int height, double guiScale) { this.width = width; this.height = height; this.guiScale = guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    public double getGuiScale() { return guiScale; }
}
