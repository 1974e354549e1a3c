// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft client;
    private Screen screen;
    public final Hud hud = new Hud();

    public Gui(Minecraft client) { this.client = client; }

    public Screen screen() { return screen; }

    /** Replaces the open screen; the new one is laid out at the window's GUI size. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(client, client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
    }

    public static final class Hud {
        private final ChatComponent chat = new ChatComponent();
        public ChatComponent getChat() { return chat; }
    }
}
