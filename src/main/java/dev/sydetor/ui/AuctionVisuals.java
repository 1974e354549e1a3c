/*
 * Drawing pieces of the auction views: an item in its slot frame with its stack count and name
 * tooltip, a badge for an event item's condition, text clipping, and prices written the way the
 * server writes them, with German digit grouping ("1.234.567", "1.234,50").
 */
package dev.sydetor.ui;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class AuctionVisuals {
    private AuctionVisuals() {}

    public static void item(GuiGraphicsExtractor g, Font font, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        UiShapes.rect(g, x, y, 26, 26, 5, MixelTheme.SURFACE_INSET);
        g.item(stack, x + 5, y + 5);
        if (stack.getCount() > 1) {
            String count = Integer.toString(stack.getCount());
            UiRenderer.small(g, font, count, x + 24 - UiRenderer.smallWidth(font, count), y + 18, MixelTheme.TEXT);
        }
        if (!stack.isEmpty() && inside(mouseX, mouseY, x, y, 26, 26))
            UiRenderer.tooltipNow(g, font, stack.getHoverName(), mouseX, mouseY);
    }

    public static String clip(Font font, String text, int width) { return UiRenderer.clip(font, text, width); }

    /** Draws the condition (an enum name such as "SOME_STATE" shown as "Some state") and returns the badge width. */
    public static int conditionBadge(GuiGraphicsExtractor g, Font font, String condition, int x, int y, int mouseX, int mouseY) {
        String label = condition.charAt(0) + condition.substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
        int w = UiRenderer.smallWidth(font, label) + 8;
        UiRenderer.pill(g, x, y, w, 12, MixelTheme.withAlpha(MixelTheme.CYAN, .18));
        UiRenderer.small(g, font, label, x + 4, y + 3, MixelTheme.CYAN);
        if (inside(mouseX, mouseY, x, y, w, 12))
            UiRenderer.tooltipNow(g, font, Component.literal("Event condition: " + label), mouseX, mouseY);
        return w;
    }

    public static String money(long amount) { return String.format(Locale.GERMANY, "%,d", amount); }

    public static String money(double amount) { return String.format(Locale.GERMANY, "%,.2f", amount); }

    private static boolean inside(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }
}
