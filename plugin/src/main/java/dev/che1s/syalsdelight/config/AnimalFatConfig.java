/*
 * Turns the animal fat section of the plugin configuration into an AnimalFatDropPolicy plus the
 * set of entity names that could not be matched to a Bukkit EntityType. A missing section yields
 * the policy's built-in defaults with no invalid names. Otherwise each listed name is trimmed,
 * upper-cased and checked against EntityType before it goes into the policy.
 */
package dev.che1s.syalsdelight.config;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;

/** Parses the animal fat drop section into a validated immutable policy. */
public record AnimalFatConfig(AnimalFatDropPolicy policy, Set<String> invalidEntities) {

    public static AnimalFatConfig from(ConfigurationSection section) {
        if (section == null) {
            return new AnimalFatConfig(AnimalFatDropPolicy.sourceDefaults(), Set.of());
        }
        boolean enabled = section.getBoolean("enabled", true);
        int amount = section.getInt("amount", 1);
        double chance = section.getDouble("chance", 1.0D);
        List<String> configured = section.getStringList("entities");
        // An empty or absent list falls back to the same seven creatures as the defaults, so
        // removing the key does not turn drops off.
        if (configured.isEmpty()) {
            configured = List.of("COW", "PIG", "SHEEP", "CHICKEN", "RABBIT", "GOAT", "MOOSHROOM");
        }

        Set<String> entities = new LinkedHashSet<>();
        Set<String> invalidEntries = new LinkedHashSet<>();
        for (String raw : configured) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // For example "  cow " becomes "COW"; rejected entries keep the raw spelling so the
            // invalid set shows what the user wrote.
            String normalized = raw.trim().toUpperCase(Locale.ROOT);
            if (isSupportedEntityName(normalized)) {
                entities.add(normalized);
            } else {
                invalidEntries.add(raw);
            }
        }
        return new AnimalFatConfig(new AnimalFatDropPolicy(enabled, amount, chance, entities),
                Set.copyOf(invalidEntries));
    }

    private static boolean isSupportedEntityName(String entityName) {
        try {
            // valueOf throws IllegalArgumentException for a name that is not an enum constant; its
            // return value is not needed.
            EntityType.valueOf(entityName);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }
}
