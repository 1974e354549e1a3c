/*
 * Draws an icon glyph (one of the board and button icon strings) as text centred on a point and
 * scaled so its line height matches the requested size. An empty icon draws nothing.
 */
package dev.sydetor.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class UiIcons {
    private UiIcons() {}

    public static void draw(GuiGraphicsExtractor g, String icon, float x, float y, float size, int argb) {
        if (icon == null || icon.isEmpty()) return;
        Font font = Minecraft.getInstance().font;
        float scale = size / font.lineHeight;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, icon, -font.width(icon) / 2, -font.lineHeight / 2, argb, false);
        g.pose().popMatrix();
    }
}
