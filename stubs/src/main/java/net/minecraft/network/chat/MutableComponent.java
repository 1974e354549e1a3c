// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

/** Literal text with a style and child components that inherit it. */
public final class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    /**
     * Only literal text is held here; the real class wraps any content, such as translatable keys
     * or scores.
     */
    MutableComponent(String text) { this.text = text == null ? "" : text; }

    public String text() { return text; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { return setStyle(change.apply(style)); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }

    @Override public String getString() {
        StringBuilder out = new StringBuilder();
        visit((ignored, part) -> { out.append(part); return Optional.empty(); }, Style.EMPTY);
        return out.toString();
    }

    @Override public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        if (!text.isEmpty()) { Optional<T> result = consumer.accept(own, text); if (result.isPresent()) return result; }
        for (Component sibling : siblings) { Optional<T> result = sibling.visit(consumer, own); if (result.isPresent()) return result; }
        return Optional.empty();
    }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text).setStyle(style);
        siblings.forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    @Override public boolean equals(Object other) {
        return other instanceof MutableComponent that && text.equals(that.text) && style.equals(that.style) && siblings.equals(that.siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, style, siblings); }
    @Override public String toString() { return getString(); }
}
