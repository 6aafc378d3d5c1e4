// Stand-in for the Paper server: a player.
package org.bukkit.entity;

import java.util.UUID;

public interface Player {
    UUID getUniqueId();
}
