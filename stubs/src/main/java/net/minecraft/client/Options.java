// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client;

public final class Options {
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);

    public OptionInstance<Double> gamma() { return gamma; }
}
