// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class LocalPlayer {
    private final Minecraft client;
    private final UUID uuid;
    public final ClientPacketListener connection;
    /** Host: the menu the server has open for the player, or null for the inventory. */
    public AbstractContainerMenu containerMenu;

    public LocalPlayer(Minecraft client, ClientPacketListener connection, UUID uuid) {
        this.client = client; this.connection = connection; this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }
    public void sendSystemMessage(Component message) { client.gui.hud.getChat().addClientSystemMessage(message); }
}
