// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name; this.key = key; this.category = category;
        ALL.add(this);
    }

    public boolean matches(KeyEvent event) { return event.key() == key; }
    public boolean isDown() { return down; }
    public String getName() { return name; }
    public String getCategory() { return category; }

    /** Letters and digits show themselves; other keys show their code. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(key >= 48 && key <= 90 ? String.valueOf((char) key) : "Key " + key);
    }

    /** Host: the physical state of a key. */
    static void setDown(int key, boolean down) { for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.down = down; }
}
