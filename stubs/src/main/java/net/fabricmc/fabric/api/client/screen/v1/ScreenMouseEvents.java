// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    public interface AllowMouseClick { boolean allowMouseClick(Screen screen, MouseButtonEvent event); }
    public interface AllowMouseScroll { boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount); }

    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) { return screen.event("allowMouseClick"); }
    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) { return screen.event("allowMouseScroll"); }
}
