// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {}

    public static final class Registry<T> {
        private final Map<T, Identifier> keys = new HashMap<>();

        public Identifier getKey(T value) { return keys.get(value); }
        /** Host: names an entry. */
        public T register(Identifier key, T value) { keys.put(value, key); return value; }
    }
}
