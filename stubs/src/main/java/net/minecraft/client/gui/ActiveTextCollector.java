// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fc;

/** Receives positioned text lines, either to draw them or to find the styled text under the mouse. */
public interface ActiveTextCollector {
    record Parameters(Matrix3x2fc pose, float opacity, ScreenRectangle scissor) {}

    void accept(TextAlignment alignment, int x, int y, Parameters parameters, FormattedCharSequence text);
}
