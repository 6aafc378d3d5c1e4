/*
 * Calls the deduplicator directly. isDuplicate is true only when a call repeats every argument of
 * the same player's previous call, and never for a null player or key. onPlayerQuit makes the
 * player's next call count as new.
 */
package dev.che1s.syalsdelight.listener;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 10: they print nothing in the stand-in server, so they are called directly. */
class HandInteractionDeduplicatorTest {
    private final HandInteractionDeduplicator deduplicator = new HandInteractionDeduplicator();
    private final UUID player = UUID.randomUUID();

    @Test
    void quitForgetsThePlayersEntry() {
        deduplicator.isDuplicate(player, "a", 1, 2, 3, 7);
        // The stub Player has one method, so a lambda returning the UUID serves as the quitting
        // player.
        new InteractionLifecycleListener(deduplicator).onPlayerQuit(new PlayerQuitEvent(() -> player));
        assertFalse(deduplicator.isDuplicate(player, "a", 1, 2, 3, 7));
    }

    @Test
    void onlyAnExactRepeatOfTheLastInteractionIsADuplicate() {
        assertFalse(deduplicator.isDuplicate(player, "a", 1, 2, 3, 7));
        assertTrue(deduplicator.isDuplicate(player, "a", 1, 2, 3, 7));
        assertFalse(deduplicator.isDuplicate(player, "b", 1, 2, 3, 7));
        // Only the latest call is remembered, so after "b" the earlier "a" no longer counts.
        assertFalse(deduplicator.isDuplicate(player, "a", 1, 2, 3, 7));
        assertFalse(deduplicator.isDuplicate(player, "a", 1, 2, 4, 7));
        assertFalse(deduplicator.isDuplicate(player, "a", 1, 2, 4, 8));
        assertFalse(deduplicator.isDuplicate(null, "a", 1, 2, 4, 8));
        assertFalse(deduplicator.isDuplicate(player, null, 1, 2, 4, 8));
        // A null key is not a duplicate even when repeated.
        assertFalse(deduplicator.isDuplicate(player, null, 1, 2, 4, 8));
    }
}
