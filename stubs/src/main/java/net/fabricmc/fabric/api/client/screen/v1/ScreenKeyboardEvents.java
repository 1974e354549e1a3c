// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    public interface AllowKeyPress { boolean allowKeyPress(Screen screen, KeyEvent event); }
    public interface AllowCharType { boolean allowCharType(Screen screen, CharacterEvent event); }

    private ScreenKeyboardEvents() {}

    public static Event<AllowKeyPress> allowKeyPress(Screen screen) { return screen.event("allowKeyPress"); }
    public static Event<AllowCharType> allowCharType(Screen screen) { return screen.event("allowCharType"); }
}
