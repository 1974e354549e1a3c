/*
 * Draws one HUD widget in its own coordinates: begin() moves the pose to the widget's screen
 * position and scale, so everything is drawn in widget units from (0, 0). Money, booster and plot
 * show a heading over the value read from the sidebar, the scoreboard shows the sidebar lines the
 * widget's switches keep, a chat widget shows the newest routed lines that fit, bottom-aligned, and
 * the deal widget shows a found deal while it is fresh. Text lines up with the side of the screen
 * the widget sits on. In the editor every widget, hidden ones dimmed, gets an outline and a label.
 */
package dev.sydetor.hud;

import dev.sydetor.market.MarketModels;
import dev.sydetor.ui.AuctionVisuals;
import dev.sydetor.ui.MixelTheme;
import dev.sydetor.ui.UiRenderer;
import dev.sydetor.ui.UiShapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class HudWidgetRenderer {
    /** Hidden widgets are drawn at this share of their opacity in the editor. */
    private static final double HIDDEN = 0.4;

    private HudWidgetRenderer() {}

    public static void render(GuiGraphicsExtractor g, Minecraft client, HudWidget widget, HudInfoSource.Snapshot info,
                              HudChatRouter chat, MarketModels.DealCandidate deal, boolean dealFresh, boolean editor) {
        if (!widget.visible && !editor) return;
        boolean showDeal = deal != null && (dealFresh || editor);
        if (widget.type == HudWidgetType.MARKET_DEAL && !showDeal && !editor) return;
        Font font = client.font;
        double opacity = widget.opacity * (widget.visible ? 1 : HIDDEN);
        int text = color(widget.color(HudWidget.ColorSlot.TEXT, MixelTheme.TEXT), opacity * widget.textOpacity);
        int accent = widget.color(HudWidget.ColorSlot.ACCENT, MixelTheme.CYAN);
        begin(g, widget);
        frame(g, widget, 0, widget.height, opacity, 1.0);
        int row = rowHeight(font, widget), top = widget.padding;
        switch (widget.type) {
            case MONEY -> info(g, font, widget, info.money(), null, accent, text, opacity);
            case BOOSTER -> info(g, font, widget, info.booster(), info.boosterIcons(), accent, text, opacity);
            case PLOT -> info(g, font, widget, info.plot(), info.plotOwner() == null ? null : Component.literal(info.plotOwner()),
                    accent, text, opacity);
            case SCOREBOARD -> {
                List<String> lines = HudScoreboardLines.display(widget, info);
                for (int i = 0; i < lines.size() && top + (i + 1) * row <= widget.height - widget.padding; i++) {
                    line(g, font, widget, Component.literal(clip(font, widget, lines.get(i))), top + i * row,
                            i == 0 && widget.scoreboardTitle ? color(accent, opacity * widget.textOpacity) : text);
                }
            }
            case MARKET_DEAL -> {
                String heading = showDeal && deal.discountPercent() > 0 ? widget.type.label() + " · −" + deal.discountPercent() + "%" : widget.type.label();
                heading(g, font, widget, heading, color(accent, opacity));
                if (showDeal) {
                    int y = top + 9;
                    line(g, font, widget, Component.literal(clip(font, widget, (deal.quantity() > 1 ? deal.quantity() + "× " : "") + deal.name())), y, text);
                    if (deal.price() != null) line(g, font, widget, Component.literal("Price " + AuctionVisuals.money(deal.price().doubleValue())), y + row, text);
                    if (deal.referencePrice() != null)
                        line(g, font, widget, Component.literal("Usually " + AuctionVisuals.money(deal.referencePrice().doubleValue())), y + 2 * row,
                                color(MixelTheme.TEXT_DIM, opacity * widget.textOpacity));
                }
            }
            default -> chatLines(g, font, widget, chat, row, text);
        }
        if (editor) {
            g.outline(0, 0, widget.width, widget.height, color(accent, widget.visible ? 0.8 : 0.35));
            String label = widget.type.label() + (widget.visible ? "" : " · hidden") + (widget.locked ? " · locked" : "");
            // Above the widget, or below it when it touches the top of the screen.
            UiRenderer.small(g, font, label, 0, widget.screenY(g.guiHeight()) >= 9 ? -8 : widget.height + 2, color(accent, 0.9));
        }
        g.pose().popMatrix();
    }

    /** A heading, the value (a dash while unknown) and an optional extra row under it. */
    private static void info(GuiGraphicsExtractor g, Font font, HudWidget widget, String value, Component extra,
                             int accent, int text, double opacity) {
        heading(g, font, widget, widget.type.label(), color(accent, opacity));
        int y = widget.padding + 9;
        line(g, font, widget, Component.literal(value == null ? "—" : clip(font, widget, value)), y, text);
        if (extra != null) line(g, font, widget, extra, y + rowHeight(font, widget), text);
    }

    private static void heading(GuiGraphicsExtractor g, Font font, HudWidget widget, String heading, int argb) {
        UiRenderer.small(g, font, heading, aligned(widget, UiRenderer.smallWidth(font, heading)), widget.padding, argb);
    }

    /**
     * Wraps messages from the newest back until the rows are full, so only what shows is wrapped,
     * and draws them bottom-aligned.
     */
    private static void chatLines(GuiGraphicsExtractor g, Font font, HudWidget widget, HudChatRouter chat, int row, int argb) {
        int capacity = Math.max(1, (widget.height - widget.padding * 2) / row);
        int wrap = Math.max(20, (int) (contentWidth(widget) / widget.textScale));
        List<HudChatRouter.Line> messages = chat.panelMessages(widget.type);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && lines.size() < capacity; i--) lines.addAll(0, font.split(messages.get(i).text(), wrap));
        lines = lines.subList(Math.max(0, lines.size() - capacity), lines.size());
        int y = widget.height - widget.padding - lines.size() * row;
        float scale = (float) widget.textScale;
        for (int i = 0; i < lines.size(); i++) {
            begin(g, aligned(widget, Math.round(font.width(lines.get(i)) * scale)), y + i * row, scale);
            g.text(font, lines.get(i), 0, 0, argb, false);
            g.pose().popMatrix();
        }
    }

    private static void line(GuiGraphicsExtractor g, Font font, HudWidget widget, Component text, int y, int argb) {
        float scale = (float) widget.textScale;
        begin(g, aligned(widget, Math.round(font.width(text) * scale)), y, scale);
        g.text(font, text, 0, 0, argb, false);
        g.pose().popMatrix();
    }

    private static String clip(Font font, HudWidget widget, String text) {
        return UiRenderer.clip(font, text, (int) (contentWidth(widget) / widget.textScale));
    }

    private static int rowHeight(Font font, HudWidget widget) {
        return Math.max(1, (int) Math.ceil(font.lineHeight * widget.textScale) + widget.lineSpacing);
    }

    private static void begin(GuiGraphicsExtractor g, float x, float y, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
    }

    /** Pushes a pose at the widget's screen position, scaled by its scale; the caller pops it. */
    public static void begin(GuiGraphicsExtractor g, HudWidget widget) {
        begin(g, widget.screenX(g.guiWidth()), widget.screenY(g.guiHeight()), (float) widget.scale);
    }

    /** The widget's background between y and y + height, in widget units. */
    public static void frame(GuiGraphicsExtractor g, HudWidget widget, int y, int height, double opacity, double backgroundFactor) {
        UiShapes.rect(g, 0, y, widget.width, height, 4, color(MixelTheme.SURFACE_INSET, widget.backgroundOpacity * opacity * backgroundFactor));
    }

    public static int contentWidth(HudWidget widget) { return Math.max(1, widget.width - widget.padding * 2); }

    /**
     * Where a row of this width starts: against the left padding for a widget in the left third
     * of the screen, against the right padding in the right third, centred between.
     */
    public static int aligned(HudWidget widget, int textWidth) {
        if (widget.x < 1 / 3d) return widget.padding;
        if (widget.x > 2 / 3d) return widget.width - widget.padding - textWidth;
        return (widget.width - textWidth) / 2;
    }

    public static int color(int argb, double alpha) { return MixelTheme.withAlpha(argb, alpha); }
}
