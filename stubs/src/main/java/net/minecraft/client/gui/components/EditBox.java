// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field that appends typed characters and deletes with Backspace. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; changed(); }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    private void changed() { if (responder != null) responder.accept(value); }

    @Override public void onClick(MouseButtonEvent event, boolean doubled) { setFocused(true); }

    @Override public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !event.isAllowedChatCharacter() || value.length() >= maxLength) return false;
        // Appends at the end, since this stub has no cursor or selection, where the real EditBox
        // inserts at the cursor.
        value += event.codepointAsString();
        changed();
        return true;
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Only Backspace (259) is handled, unlike the real EditBox, which also handles Delete,
        // cursor and clipboard keys.
        if (!isFocused() || event.key() != 259 || value.isEmpty()) return false;
        value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        changed();
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.text(font, value, getX(), getY(), 0xFFFFFFFF, bordered);
    }
}
