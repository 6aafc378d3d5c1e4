package dev.che1s.syalsdelight.listener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Detects a repeated interaction by the same player with the same block in the same tick.
 * The exact block is part of the key so different targets remain distinct.
 */
public final class HandInteractionDeduplicator {

    /**
     * Holds only the latest stamp per player. An entry stays until forget() is called.
     */
    private final Map<UUID, InteractionStamp> lastInteractions = new ConcurrentHashMap<>();

    public boolean isDuplicate(UUID playerId, String exactBlockId, int x, int y, int z, long tick) {
        // Null ids are never duplicates and are not recorded.
        if (playerId == null || exactBlockId == null) {
            return false;
        }
        InteractionStamp current = new InteractionStamp(exactBlockId, x, y, z, tick);
        // Each call replaces the stored stamp, so only an exact repeat of the previous call
        // counts. A, B, A in one tick: the second A is not a duplicate.
        InteractionStamp previous = lastInteractions.put(playerId, current);
        return current.equals(previous);
    }

    public void forget(UUID playerId) {
        if (playerId != null) {
            lastInteractions.remove(playerId);
        }
    }

    public int cachedPlayers() {
        return lastInteractions.size();
    }

    private record InteractionStamp(String exactBlockId, int x, int y, int z, long tick) {
    }
}
