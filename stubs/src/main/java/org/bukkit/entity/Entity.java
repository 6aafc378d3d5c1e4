// Stand-in for the Paper server: an entity of the world.
package org.bukkit.entity;

public interface Entity {
    EntityType getType();
}
