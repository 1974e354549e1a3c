// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public class ChatScreen extends Screen {
    /**
     * Host hook standing in for the chat screen's own hit test of its text, which a mod joins
     * in the game: each area hands its positioned lines to the collector, and a click runs the
     * click event of the styled character under the mouse.
     */
    public interface TextArea { void capture(ActiveTextCollector collector, double mouseX, double mouseY); }
    public static final List<TextArea> TEXT_AREAS = new ArrayList<>();
    private final List<ClickEvent> clicked = new ArrayList<>();

    public ChatScreen(String initial) { super(Component.literal("Chat")); }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        Style[] hit = {null};
        ActiveTextCollector finder = (alignment, x, y, parameters, text) -> {
            if (parameters.scissor() != null && !parameters.scissor().containsPoint((int) event.x(), (int) event.y())) return;
            Vector2f local = new Matrix3x2f(parameters.pose()).invert().transformPosition(new Vector2f((float) event.x(), (float) event.y()));
            if (local.y < y || local.y >= y + 9) return;
            text.accept((position, style, codePoint) -> {
                if (local.x >= x + position * Font.CHAR_WIDTH && local.x < x + (position + 1) * Font.CHAR_WIDTH) hit[0] = style;
                return hit[0] == null;
            });
        };
        for (TextArea area : TEXT_AREAS) area.capture(finder, event.x(), event.y());
        if (hit[0] != null && hit[0].getClickEvent() != null) { clicked.add(hit[0].getClickEvent()); return true; }
        return super.mouseClicked(event, doubled);
    }

    /** Host: the click events run on this screen, oldest first. */
    public List<ClickEvent> clicked() { return List.copyOf(clicked); }
}
