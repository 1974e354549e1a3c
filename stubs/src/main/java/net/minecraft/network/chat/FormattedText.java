// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    interface StyledContentConsumer<T> { Optional<T> accept(Style style, String text); }

    String getString();

    /** Visits each styled piece of text in order; a non-empty result stops the walk. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);
}
