// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.core;

public interface Holder<T> {
    String getRegisteredName();
}
