// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;
import java.util.UUID;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    /** signed: the message carries a player's signature; sender: that player, or null. */
    public interface Chat { void onReceiveChatMessage(Component message, boolean signed, UUID sender, Instant receptionTimestamp); }
    /** overlay: the message goes to the action bar instead of the chat. */
    public interface Game { void onReceiveGameMessage(Component message, boolean overlay); }
    public static final Event<Chat> CHAT = new Event<>();
    public static final Event<Game> GAME = new Event<>();

    private ClientReceiveMessageEvents() {}
}
