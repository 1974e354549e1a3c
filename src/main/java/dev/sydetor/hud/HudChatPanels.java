/*
 * Lays out and draws chat panel widgets, keeping wrapped lines and scroll state for each widget,
 * keyed by widget id. view() is the shared layout step. It rewraps the routed messages only when
 * the router's revision or the wrap width changes, then takes the visible slice from the scroll
 * offset and builds positioned rows plus a pose and a clip rectangle. render() draws the frame,
 * focus outline, rows and scrollbar, and capture() hands the same rows to another text collector.
 * focusAt(), scrollAt() and page() turn mouse and key input into focus and scroll changes, and the
 * focused id lasts until reset().
 */
package dev.sydetor.hud;

import com.mojang.blaze3d.platform.Window;

import dev.sydetor.ui.MixelTheme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;

public final class HudChatPanels {
    private record Row(FormattedCharSequence text, int x, int y) {}
    private record View(List<Row> rows, ActiveTextCollector.Parameters parameters) {}
    /**
     * Cached wrap result for one widget. The revision starts at -1, which a router revision
     * counting up from 0 never equals, so the first view() always wraps.
     */
    private static final class Panel {
        long revision = -1L;
        int width;
        List<FormattedCharSequence> lines = List.of();
        final HudChatScroll scroll = new HudChatScroll();
    }

    private final Map<String, Panel> panels = new HashMap<>();
    private String focused;

    public void reset() {
        panels.clear();
        focused = null;
    }

    private View view(Minecraft client, HudWidget widget, HudChatRouter chat, int width, int height) {
        Panel panel = panels.computeIfAbsent(widget.id, ignored -> new Panel());
        float scale = (float) widget.textScale;
        // Wrap width is in unscaled font pixels: the content width minus 5 for a scrollbar,
        // divided by the text scale, never below 20. For example, 205 content pixels with a
        // scrollbar at text scale 0.5 gives 400.
        int available = Math.max(
                20,
                (int) ((HudWidgetRenderer.contentWidth(widget)
                        - (widget.showScrollbar ? 5 : 0)) / scale)
        );
        // Wrapping is skipped unless one of these two keys changes. A new message, a change of
        // visible panels, a clear or a resize each change one of them.
        if (panel.revision != chat.revision() || panel.width != available) {
            List<FormattedCharSequence> expanded = new ArrayList<>();
            for (HudChatRouter.Line line : chat.panelMessages(widget.type)) {
                expanded.addAll(client.font.split(line.text(), available));
            }
            panel.lines = List.copyOf(expanded);
            panel.revision = chat.revision();
            panel.width = available;
        }

        int x = widget.screenX(width);
        int y = widget.screenY(height);
        int lineHeight = Math.max(1,
                (int) Math.ceil(client.font.lineHeight * scale) + widget.lineSpacing);
        // Height is capped so the panel ends 16 GUI pixels above the screen bottom, converted into
        // widget units by dividing by widget.scale.
        int maximumHeight = Math.min(widget.height,
                (int) Math.floor((height - 16 - y) / widget.scale));
        int visibleCapacity = Math.max(
                1,
                (maximumHeight - widget.padding * 2) / lineHeight
        );
        panel.scroll.update(panel.lines.size(), visibleCapacity);
        int end = Math.max(0, panel.lines.size() - panel.scroll.offset());
        int start = Math.max(0, end - visibleCapacity);
        // Rows are aligned to the bottom. When there are fewer lines than the capacity, startY
        // pushes them down to the lower padding, but never above the top padding.
        int startY = Math.max(
                widget.padding,
                maximumHeight - widget.padding - (end - start) * lineHeight
        );

        List<Row> rows = new ArrayList<>();
        for (int index = start; index < end; index++) {
            FormattedCharSequence text = panel.lines.get(index);
            // Characters without their own color get the widget's text color, and characters that
            // already carry a color keep it.
            FormattedCharSequence colored = sink -> text.accept((position, style, codePoint) ->
                    sink.accept(position, style.getColor() == null
                            ? style.withColor(widget.color(
                                    HudWidget.ColorSlot.TEXT, MixelTheme.TEXT))
                            : style, codePoint));
            // Alignment is worked out in widget units from the scaled text width. The row
            // coordinates are then divided by the text scale, because the pose below multiplies by
            // widget.scale times the text scale.
            int alignedX = HudWidgetRenderer.aligned(
                    widget, Math.round(client.font.width(text) * scale));
            rows.add(new Row(
                    colored,
                    Math.round(alignedX / scale),
                    Math.round((startY + (index - start) * lineHeight) / scale)
            ));
        }
        Matrix3x2f pose = new Matrix3x2f()
                .translate(x, y)
                .scale((float) widget.scale * scale);
        // The clip rectangle is the widget's rendered area intersected with the screen, leaving
        // out the bottom 16 pixels. Widths are clamped to zero when the widget is off screen.
        ScreenRectangle bounds = new ScreenRectangle(
                Math.max(0, x),
                Math.max(0, y),
                Math.max(0, Math.min(width, x + widget.renderedWidth())
                        - Math.max(0, x)),
                Math.max(0, Math.min(height - 16, y + widget.renderedHeight())
                        - Math.max(0, y))
        );
        return new View(rows, new ActiveTextCollector.Parameters(
                pose, (float) (widget.opacity * widget.textOpacity), bounds));
    }

    public void render(GuiGraphicsExtractor graphics, Minecraft client,
            HudWidget widget, HudChatRouter chat) {
        if (!widget.visible) return;
        View view = view(client, widget, chat, graphics.guiWidth(), graphics.guiHeight());
        HudWidgetRenderer.begin(graphics, widget);
        HudWidgetRenderer.frame(graphics, widget, 0, widget.height, widget.opacity, 1.0);
        if (widget.id.equals(focused)) {
            graphics.outline(0, 0, widget.width, widget.height,
                    HudWidgetRenderer.color(widget.color(
                            HudWidget.ColorSlot.ACCENT, MixelTheme.CYAN), 0.65));
        }
        // The widget transform is popped before drawing text because the rows carry their own pose
        // in the view parameters.
        graphics.pose().popMatrix();

        ActiveTextCollector text = graphics.textRenderer(
                GuiGraphicsExtractor.HoveredTextEffects.TOOLTIP_AND_CURSOR);
        for (Row row : view.rows()) {
            text.accept(TextAlignment.LEFT, row.x(), row.y(), view.parameters(), row.text());
        }

        // view() above created this entry through computeIfAbsent, so it is not null here.
        Panel panel = panels.get(widget.id);
        if (widget.showScrollbar && panel.lines.size() > panel.scroll.capacity()) {
            HudWidgetRenderer.begin(graphics, widget);
            int trackHeight = Math.max(1, widget.height - widget.padding * 2);
            // The thumb length matches the visible share of lines, at least 4 pixels. Progress is
            // 1 at offset 0, which puts the thumb at the bottom. With 100 lines, capacity 10 and
            // offset 45, progress is 0.5 and the thumb sits mid-track.
            int thumbHeight = Math.max(4,
                    trackHeight * panel.scroll.capacity() / panel.lines.size());
            double progress = 1.0
                    - panel.scroll.offset() / (double) (panel.lines.size() - panel.scroll.capacity());
            int thumbY = widget.padding + (int) Math.round((trackHeight - thumbHeight) * progress);
            graphics.fill(widget.width - 3, thumbY, widget.width - 1, thumbY + thumbHeight,
                    HudWidgetRenderer.color(widget.color(
                            HudWidget.ColorSlot.ACCENT, MixelTheme.CYAN), widget.opacity * 0.8));
            graphics.pose().popMatrix();
        }
    }

    /**
     * Emits the same rows as render() into a collector the caller supplies, taking the GUI-scaled
     * size from the window because no graphics object is available here.
     */
    public void capture(ActiveTextCollector collector, Minecraft client,
            HudWidget widget, HudChatRouter chat) {
        Window window = client.getWindow();
        View view = view(client, widget, chat,
                window.getGuiScaledWidth(), window.getGuiScaledHeight());
        for (Row row : view.rows()) {
            collector.accept(TextAlignment.LEFT, row.x(), row.y(), view.parameters(), row.text());
        }
    }

    /**
     * Hit test in screen coordinates. The bottom 16 pixels never count, which matches the clip
     * used for drawing.
     */
    private static boolean contains(HudWidget widget, double x, double y, int width, int height) {
        return widget.visible && widget.type.chat() && y < height - 16
                && x >= widget.screenX(width) && x < widget.screenX(width) + widget.renderedWidth()
                && y >= widget.screenY(height) && y < widget.screenY(height) + widget.renderedHeight();
    }

    /**
     * Among overlapping hits, the highest zIndex wins. A miss returns null and leaves the previous
     * focus in place.
     */
    public HudWidget focusAt(List<HudWidget> widgets, double x, double y, int width, int height) {
        HudWidget match = widgets.stream()
                .filter(widget -> contains(widget, x, y, width, height))
                .max(Comparator.comparingInt(widget -> widget.zIndex))
                .orElse(null);
        if (match != null) focused = match.id;
        return match;
    }

    public void scrollAt(Minecraft client, List<HudWidget> widgets, HudChatRouter chat,
            double x, double y, double vertical) {
        Window window = client.getWindow();
        HudWidget widget = focusAt(widgets, x, y,
                window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (widget == null) return;
        // view() runs first so the panel exists and its scroll capacity reflects the current
        // layout before the scroll is applied.
        view(client, widget, chat, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        // The step is three lines per wheel unit, rounded, at least one, with the sign of the
        // wheel delta. A delta of 0.5 scrolls 2 and a delta of -0.1 scrolls -1.
        panels.get(widget.id).scroll.scroll((int) Math.copySign(
                Math.max(1L, Math.round(Math.abs(vertical) * 3.0)), vertical));
    }

    public void page(List<HudWidget> widgets, boolean upward) {
        // Prefers the focused visible chat widget, otherwise the first visible chat widget in list
        // order, and makes it the focused one.
        HudWidget widget = widgets.stream()
                .filter(candidate -> candidate.visible && candidate.type.chat()
                        && candidate.id.equals(focused))
                .findFirst()
                .orElseGet(() -> widgets.stream()
                        .filter(candidate -> candidate.visible && candidate.type.chat())
                        .findFirst()
                        .orElse(null));
        if (widget == null) return;
        focused = widget.id;
        // A widget that was never laid out has no panel yet, so only the focus changes. Otherwise
        // it scrolls capacity minus one lines, keeping one line of overlap between pages, positive
        // for upward as a positive wheel delta is in scrollAt().
        Panel panel = panels.get(widget.id);
        if (panel != null) {
            panel.scroll.scroll((upward ? 1 : -1) * Math.max(1, panel.scroll.capacity() - 1));
        }
    }
}
