// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static Component literal(String text) { return new MutableComponent(text); }
    static MutableComponent empty() { return new MutableComponent(""); }

    Style getStyle();
    List<Component> getSiblings();
    MutableComponent copy();
}
