/*
 * A screen button in the mod's style. styled() starts a builder for the label and the press action;
 * the built widget draws its face, icon and label through UiRenderer with an eased hover, shows its
 * tooltip while hovered, and runs the action when clicked while active. A toggle button also shows
 * an on/off switch at its right end. Buttons default to the secondary style with a gold accent.
 */
package dev.sydetor.ui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The widget keeps its Builder and reads the style fields from it on every draw. Changing the
 * builder after build therefore changes how the button looks.
 */
public final class MixelButton extends AbstractWidget {
    private final Builder spec;
    /**
     * Each button has its own hover easing state, advanced once per draw.
     */
    private final UiAnim hover = new UiAnim();

    private MixelButton(Builder spec) {
        // The label becomes the widget message. Drawing reads getMessage(), so setMessage changes
        // the shown text.
        super(spec.x, spec.y, spec.width, spec.height, spec.label);
        this.spec = spec;
    }

    public static Builder styled(Component label, Consumer<MixelButton> onPress) { return new Builder(label, onPress); }

    /**
     * The press action receives this button, so it can change or inspect the button that was
     * pressed.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) { spec.onPress.accept(this); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        Font font = Minecraft.getInstance().font;
        boolean over = isMouseOver(mouseX, mouseY);
        // Hover eases in over 90 ms, and only while the button is active. An inactive button stays
        // at its rest face.
        float hot = hover.update(active && over, 90);
        int x = getX(), y = getY();
        UiRenderer.buttonFace(g, x, y, width, height, hot, false, false, active, spec.selected, spec.accent, spec.style);
        // A toggle gives up its right 26 px to the switch, so the label centres in the remaining
        // width.
        UiRenderer.content(g, font, x, y, spec.toggle == null ? width : width - 26, height, getMessage().getString(),
                spec.icon, UiRenderer.buttonText(hot, active, spec.selected, spec.accent, spec.style), spec.alignLeft);
        if (spec.toggle != null) {
            boolean on = spec.toggle;
            // For a 100 px button, the track runs from x + 74 to x + 92. The knob centre sits at x
            // + 87 when on and x + 79 when off.
            UiRenderer.pill(g, x + width - 26, y + height / 2 - 5, 18, 10,
                    on ? MixelTheme.withAlpha(spec.accent, active ? .7 : .35) : MixelTheme.BORDER_STRONG);
            UiShapes.circle(g, x + width - (on ? 13 : 21), y + height / 2f, 3.5f, MixelTheme.TEXT);
        }
        // over is not checked against active, so the tooltip also shows on an inactive button.
        if (over && spec.tooltip != null) UiRenderer.tooltipNow(g, font, Component.literal(spec.tooltip), mouseX, mouseY);
    }

    public static final class Builder {
        private final Component label;
        private final Consumer<MixelButton> onPress;
        private UiRenderer.ButtonStyle style = UiRenderer.ButtonStyle.SECONDARY;
        /**
         * A null value means the button is not a toggle. toggle(boolean) sets it and turns the
         * switch on.
         */
        private Boolean toggle;
        private boolean selected, alignLeft;
        private String icon = "", tooltip;
        private int accent = MixelTheme.GOLD, x, y, width, height;

        private Builder(Component label, Consumer<MixelButton> onPress) { this.label = label; this.onPress = onPress; }

        public Builder primary() { style = UiRenderer.ButtonStyle.PRIMARY; return this; }
        public Builder ghost() { style = UiRenderer.ButtonStyle.GHOST; return this; }
        /**
         * Only sets the accent, so a later accent() call overrides it.
         */
        public Builder danger() { accent = 0xFFFF7A7A; return this; }
        public Builder toggle(boolean on) { toggle = on; return this; }
        public Builder selected(boolean selected) { this.selected = selected; return this; }
        public Builder alignLeft() { alignLeft = true; return this; }
        public Builder icon(String icon) { this.icon = icon; return this; }
        public Builder accent(int argb) { accent = argb; return this; }
        public Builder tooltip(String text) { tooltip = text; return this; }
        /**
         * Without this call, position and size stay at zero.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }
        public MixelButton build() { return new MixelButton(this); }
    }
}
