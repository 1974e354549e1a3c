// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static KeyMapping registerKeyBinding(KeyMapping key) { return key; }
}
