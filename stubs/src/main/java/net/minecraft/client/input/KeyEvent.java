// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    /** Enter and keypad Enter. */
    public boolean isConfirmation() { return key == 257 || key == 335; }
}
