// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/** Paints nothing: it keeps the strings drawn, in order, so a host can print what a frame shows. */
public final class GuiGraphicsExtractor {
    public enum HoveredTextEffects { NONE, TOOLTIP_ONLY, TOOLTIP_AND_CURSOR }

    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) { this.width = width; this.height = height; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }
    public void nextStratum() {}
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void outline(int x, int y, int width, int height, int color) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}
    public void item(ItemStack stack, int x, int y) {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { if (text != null && !text.isEmpty()) drawn.add(text); }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, FormattedCharSequence.plain(text), x, y, color, shadow); }

    public ActiveTextCollector textRenderer(HoveredTextEffects effects) {
        return (alignment, x, y, parameters, text) -> text(null, text, x, y, 0, false);
    }

    /** Host: every string drawn into this frame, in order. */
    public List<String> drawn() { return List.copyOf(drawn); }
}
