// Stand-in for the host's start (Fabric loader): does the loader's part for one run of the mod, no game.
package example;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Reads the client entrypoint from fabric.mod.json, creates and calls it, joins the game server
 * (the address comes from the property sydetor.server, default mixelpixel.net), fills the sidebar
 * and one chat line, ticks once and prints every string of one HUD frame. Config files go to the
 * folder in fabric.configDir, default target/example-config.
 */
public final class StartExample {
    public static void main(String[] args) throws Exception {
        System.setProperty("fabric.configDir", System.getProperty("fabric.configDir", "target/example-config"));
        try (var reader = new InputStreamReader(StartExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            String entrypoint = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        Minecraft client = Minecraft.getInstance();
        client.joinServer(System.getProperty("sydetor.server", "mixelpixel.net"));
        Scoreboard scoreboard = client.level.getScoreboard();
        Objective sidebar = scoreboard.addObjective("sidebar", Component.literal("MIXEL"));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
        String[] lines = {"Geld: 12.345,67 ⛀", "Plot: Sonnental", "Booster: 2 aktiv"};
        for (int i = 0; i < lines.length; i++) scoreboard.setScore(sidebar, "line" + i, lines.length - i, Component.literal(lines[i]));
        client.receiveChat(Component.literal("Steve » Hallo zusammen, siehe https://example.org"), true, UUID.randomUUID());
        client.tick();
        client.render(0, 0).drawn().forEach(System.out::println);
    }
}
