// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
