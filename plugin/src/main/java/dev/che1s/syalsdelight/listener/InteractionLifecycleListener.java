/*
 * Removes a quitting player's entry from the shared HandInteractionDeduplicator, so its per-player
 * map does not keep stamps for players who have left.
 */
package dev.che1s.syalsdelight.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** Clears a player's cached interaction state when they quit. */
public final class InteractionLifecycleListener implements Listener {

    private final HandInteractionDeduplicator deduplicator;

    public InteractionLifecycleListener(HandInteractionDeduplicator deduplicator) {
        this.deduplicator = deduplicator;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // This must be the same deduplicator instance the interaction handlers use, or the removal
        // has no effect.
        deduplicator.forget(event.getPlayer().getUniqueId());
    }
}
