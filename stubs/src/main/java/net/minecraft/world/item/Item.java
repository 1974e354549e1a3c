// Stand-in for the host (Minecraft client): only what this mod calls, plus what a host needs to drive it; no rendering, no networking.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Item {
    /** Host: an item registered under its id, for example "minecraft:diamond". */
    public static Item of(String id) {
        String[] parts = id.split(":", 2);
        return BuiltInRegistries.ITEM.register(parts.length == 2 ? Identifier.fromNamespaceAndPath(parts[0], parts[1])
                : Identifier.withDefaultNamespace(id), new Item());
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
