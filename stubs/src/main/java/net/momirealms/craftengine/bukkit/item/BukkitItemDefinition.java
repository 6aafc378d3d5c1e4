// Stand-in for CraftEngine: a custom item's definition, its id and the material of its stacks.
package net.momirealms.craftengine.bukkit.item;

import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public record BukkitItemDefinition(Key id, Material material) {
    public ItemStack buildBukkitItem() {
        return new Stack(id, material);
    }

    /** A stack that carries the id of the item it was built from, as CraftEngine's item data does. */
    public static final class Stack extends ItemStack {
        private final Key id;

        Stack(Key id, Material material) {
            super(material, 1);
            this.id = id;
        }

        public Key id() {
            return id;
        }

        @Override
        public String toString() {
            return id + " x" + getAmount();
        }
    }
}
