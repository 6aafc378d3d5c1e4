// Stand-in for CraftEngine: the registry of custom items, filled from the installed packs.
package net.momirealms.craftengine.bukkit.api;

import java.util.Map;

import net.momirealms.craftengine.bukkit.item.BukkitItemDefinition;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.inventory.ItemStack;

public final class CraftEngineItems {
    private static volatile Map<Key, BukkitItemDefinition> items = Map.of();

    private CraftEngineItems() {
    }

    public static BukkitItemDefinition byId(Key id) {
        return items.get(id);
    }

    public static Key getCustomItemId(ItemStack item) {
        return item instanceof BukkitItemDefinition.Stack stack ? stack.id() : null;
    }

    /** Called by the stand-in server when it loads the packs; replaces every item. */
    public static void load(Map<Key, BukkitItemDefinition> definitions) {
        items = Map.copyOf(definitions);
    }
}
