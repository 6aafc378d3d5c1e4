/*
 * Confirms at runtime that the add-on's content is actually present. It looks up 30 CraftEngine
 * item ids and compares 11 workstation recipe ids with the cooking pot and cutting board id lists
 * that FarmersDelight reports. Each missing entry logs its own warning, and one summary line shows
 * found against expected counts. The counts are returned so the caller can test complete().
 */
package dev.che1s.syalsdelight.compat;

import com.huidu.farmersdelight.api.recipe.FarmersDelightRecipes;

import dev.che1s.syalsdelight.util.AddonLang;

import java.util.List;

import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.plugin.java.JavaPlugin;

public final class ContentReadinessVerifier {

    private static final List<String> ITEMS = List.of(
        "syals_delight:syals",
        "syals_delight:bag_o_chips",
        "syals_delight:kettle_chips",
        "syals_delight:naquadah_chips",
        "syals_delight:reduced_fat_chips",
        "syals_delight:vinegar_chips",
        "syals_delight:donkey_burger_chips",
        "syals_delight:smoker_ham_chips",
        "syals_delight:onion_chips",
        "syals_delight:spicy_chips",
        "syals_delight:tomato_chips",
        "syals_delight:astera_chips",
        "syals_delight:broccoli_flavored_slimming_chips",
        "syals_delight:pesto_flavored_chips",
        "syals_delight:steak_chimichurri_chips",
        "syals_delight:batch_fried_potato_slice",
        "syals_delight:fried_naquadah_potato_slice",
        "syals_delight:fried_potato_slice",
        "syals_delight:greasy_potato_slice",
        "syals_delight:hot_potato_slice",
        "syals_delight:low_fat_potato_slice",
        "syals_delight:potato_slice",
        "syals_delight:chips_bag",
        "syals_delight:syals_bag",
        "syals_delight:peeled_potato",
        "syals_delight:animal_fat",
        "syals_delight:oil_bottle",
        "syals_delight:zombie_oil_bottle",
        "syals_delight:underground_oil_bottle",
        "syals_delight:peeler"
    );

    /**
     * These include the fallback variants, so the fallback recipes must be registered as well for
     * the check to be complete.
     */
    private static final List<String> COOKING_RECIPES = List.of(
        "syals_delight:fried_potato_slice",
        "syals_delight:greasy_potato_slice",
        "syals_delight:low_fat_potato_slice",
        "syals_delight:hot_potato_slice",
        "syals_delight:batch_fried_potato_slice",
        "syals_delight:oil_bottle",
        "syals_delight:fallback_fried_naquadah_potato_slice",
        "syals_delight:fallback_underground_oil_bottle",
        "syals_delight:fallback_zombie_oil_bottle"
    );

    private static final List<String> CUTTING_RECIPES = List.of(
        "syals_delight:potato_to_peeled_potato",
        "syals_delight:peeled_potato_to_potato_slices"
    );

    private final JavaPlugin plugin;

    public ContentReadinessVerifier(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * An item counts only when the CraftEngine lookup returns a non-null item. Checking never
     * stops early, so one run logs every missing entry.
     */
    public VerificationResult verify() {
        int availableItems = 0;
        for (String id : ITEMS) {
            if (CraftEngineItems.byId(Key.of(id)) != null) {
                availableItems++;
            } else {
                plugin.getLogger().warning(AddonLang.get("plugin.content-item-missing", "CraftEngine 物品未加载：{id}", "id", id));
            }
        }

        // Both id lists are fetched once and searched with contains(), so recipe ids must match
        // exactly, namespace included.
        List<String> cookingIds = FarmersDelightRecipes.cookingPotRecipeIds();
        List<String> cuttingIds = FarmersDelightRecipes.cuttingBoardRecipeIds();
        int availableRecipes = 0;
        for (String id : COOKING_RECIPES) {
            if (cookingIds.contains(id)) {
                availableRecipes++;
            } else {
                plugin.getLogger().warning(AddonLang.get("plugin.content-recipe-missing", "烹饪锅配方未加载：{id}", "id", id));
            }
        }
        for (String id : CUTTING_RECIPES) {
            if (cuttingIds.contains(id)) {
                availableRecipes++;
            } else {
                plugin.getLogger().warning(AddonLang.get("plugin.content-recipe-missing", "砧板配方未加载：{id}", "id", id));
            }
        }

        // Derived from the list sizes rather than a constant: 9 cooking plus 2 cutting gives 11.
        int expectedRecipes = COOKING_RECIPES.size() + CUTTING_RECIPES.size();
        plugin.getLogger().info(AddonLang.get(
            "plugin.content-readiness-summary",
            "内容就绪检查：{items}/{expectedItems} 个物品，{recipes}/{expectedRecipes} 个工作站配方。",
            "items", availableItems,
            "expectedItems", ITEMS.size(),
            "recipes", availableRecipes,
            "expectedRecipes", expectedRecipes));
        return new VerificationResult(availableItems, ITEMS.size(), availableRecipes, expectedRecipes);
    }

    public record VerificationResult(int availableItems, int expectedItems, int availableRecipes, int expectedRecipes) {

        /**
         * Both counts must match their expected totals. For example, 30/30 items with 10/11
         * recipes returns false.
         */
        public boolean complete() {
            return availableItems == expectedItems && availableRecipes == expectedRecipes;
        }
    }
}
