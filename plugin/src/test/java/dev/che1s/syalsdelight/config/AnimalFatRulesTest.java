/*
 * Tests the animal fat rules without a server. AnimalFatDropPolicy.rollAmount turns an entity type
 * name and a roll into a drop amount. AnimalFatConfig.from builds a policy from YAML, reports the
 * names it rejects, and falls back to sourceDefaults for an empty list or a null config.
 */
package dev.che1s.syalsdelight.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AnimalFatRulesTest {

    @Test
    void policyClampsAmountAndChanceAndRollsBelowTheChance() {
        AnimalFatDropPolicy quarter = new AnimalFatDropPolicy(true, 3, 0.25D, Set.of(" cow "));
        // Names match regardless of case and surrounding spaces. A roll drops only below the
        // chance, so 0.24 gives all 3 and 0.25 gives 0.
        assertEquals(3, quarter.rollAmount("Cow", 0.24D));
        assertEquals(0, quarter.rollAmount("COW", 0.25D));
        assertEquals(0, quarter.rollAmount("PIG", 0.0D));
        assertEquals(0, quarter.rollAmount(null, 0.0D));
        // A chance above 1 still drops at roll 0.999. A negative chance, a negative amount or a
        // disabled policy drops nothing, even at roll 0.0.
        assertEquals(1, new AnimalFatDropPolicy(true, 1, 1.5D, Set.of("COW")).rollAmount("COW", 0.999D));
        assertEquals(0, new AnimalFatDropPolicy(true, 1, -0.2D, Set.of("COW")).rollAmount("COW", 0.0D));
        assertEquals(0, new AnimalFatDropPolicy(true, -2, 1.0D, Set.of("COW")).rollAmount("COW", 0.0D));
        assertEquals(0, new AnimalFatDropPolicy(false, 1, 1.0D, Set.of("COW")).rollAmount("COW", 0.0D));
    }

    @Test
    void configNormalisesEntriesReportsInvalidOnesAndFallsBackToTheDefaults() {
        AnimalFatConfig config = AnimalFatConfig.from(YamlConfiguration.loadConfiguration(
                new StringReader("amount: 2\nchance: 0.5\nentities: [' cow ', '', dragon, Pig]\n")));
        assertEquals(Set.of("COW", "PIG"), config.policy().entityTypes());
        assertEquals(Set.of("dragon"), config.invalidEntities());
        assertEquals(2, config.policy().amount());
        assertEquals(0.5D, config.policy().chance());

        AnimalFatConfig emptyList = AnimalFatConfig.from(YamlConfiguration.loadConfiguration(
                new StringReader("enabled: false\nentities: []\n")));
        assertEquals(AnimalFatDropPolicy.sourceDefaults().entityTypes(), emptyList.policy().entityTypes());
        assertEquals(0, emptyList.policy().rollAmount("COW", 0.0D));
        assertEquals(1, AnimalFatConfig.from(null).policy().rollAmount("MOOSHROOM", 0.5D));
    }
}
