// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.network.chat;

public record Style(TextColor color, Boolean bold, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public TextColor getColor() { return color; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withColor(TextColor color) { return new Style(color, bold, underlined, clickEvent, hoverEvent); }
    public Style withBold(Boolean bold) { return new Style(color, bold, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean underlined) { return new Style(color, bold, underlined, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, underlined, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, bold, underlined, clickEvent, event); }

    /** This style's set values over the parent's. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
