/*
 * Holds clamped drop settings and decides for each death how many fat items to drop. The
 * constructor clamps the numbers and upper-cases the entity names. matches checks the switch, the
 * amount and the entity type, and rollAmount then applies the chance to a random value supplied by
 * the caller.
 */
package dev.che1s.syalsdelight.config;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/** Normalized animal fat drop policy. */
public final class AnimalFatDropPolicy {
    private final boolean enabled;
    private final int amount;
    private final double chance;
    private final Set<String> entityTypes;

    public AnimalFatDropPolicy(boolean enabled, int amount, double chance, Set<String> entityTypes) {
        this.enabled = enabled;
        // A negative amount becomes 0, which makes matches reject every entity.
        this.amount = Math.max(0, amount);
        // Chance is clamped to 0..1; for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.chance = Math.max(0.0D, Math.min(1.0D, chance));
        this.entityTypes = entityTypes.stream()
                .map(value -> value.trim().toUpperCase(Locale.ROOT))
                .collect(Collectors.toUnmodifiableSet());
    }

    public static AnimalFatDropPolicy sourceDefaults() {
        return new AnimalFatDropPolicy(true, 1, 1.0D,
                Set.of("COW", "PIG", "SHEEP", "CHICKEN", "RABBIT", "GOAT", "MOOSHROOM"));
    }

    /** Returns the drop amount when the configured policy matches this roll. */
    public int rollAmount(String entityType, double randomValue) {
        if (!matches(entityType) || chance <= 0.0D) {
            return 0;
        }
        // randomValue is compared against chance, so with chance 0.25 a roll of 0.1 returns amount
        // and 0.3 returns 0; with chance 1.0 any value below 1 succeeds.
        return randomValue < chance ? amount : 0;
    }

    public boolean matches(String entityType) {
        // The argument is upper-cased but not trimmed, so it must already be an exact enum-style
        // name to match the stored set.
        return enabled && amount > 0 && entityType != null
                && entityTypes.contains(entityType.toUpperCase(Locale.ROOT));
    }

    public boolean enabled() {
        return enabled;
    }

    public int amount() {
        return amount;
    }

    public double chance() {
        return chance;
    }

    public Set<String> entityTypes() {
        return entityTypes;
    }
}
