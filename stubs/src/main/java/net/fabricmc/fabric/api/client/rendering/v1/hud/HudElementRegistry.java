// Stand-in for the host (Fabric API): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

/** HUD layers in drawing order; the vanilla chat and sidebar stand-ins write their text lines. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        // Every sidebar score is drawn here, with no cap; the vanilla sidebar shows at most 15
        // lines.
        ELEMENTS.put(VanillaHudElements.SCOREBOARD, (graphics, delta) -> {
            Minecraft client = Minecraft.getInstance();
            Objective objective = client.level == null ? null : client.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
            if (objective == null) return;
            graphics.text(client.font, objective.getDisplayName(), 0, 0, -1, false);
            client.level.getScoreboard().listPlayerScores(objective).stream().sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed())
                    .forEach(score -> graphics.text(client.font, score.display() != null ? score.display() : Component.literal(score.owner()), 0, 0, -1, false));
        });
        // The last 10 messages stay on screen for good here, while vanilla chat fades messages out
        // after a while.
        ELEMENTS.put(VanillaHudElements.CHAT, (graphics, delta) -> {
            Minecraft client = Minecraft.getInstance();
            var messages = client.gui.hud.getChat().messages();
            messages.subList(Math.max(0, messages.size() - 10), messages.size()).forEach(line -> graphics.text(client.font, line, 0, 0, -1, false));
        });
    }

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) { ELEMENTS.computeIfPresent(id, (key, element) -> replacer.apply(element)); }

    /** Host: draws every layer. */
    public static void render(net.minecraft.client.gui.GuiGraphicsExtractor graphics, float tickDelta) {
        for (HudElement element : ELEMENTS.values()) element.render(graphics, tickDelta);
    }
}
