// Stand-in for FarmersDelight: the ids of the workstation recipes, filled from the installed packs.
package com.huidu.farmersdelight.api.recipe;

import java.util.List;
import java.util.Map;

public final class FarmersDelightRecipes {
    private static volatile Map<String, List<String>> idsByType = Map.of();

    private FarmersDelightRecipes() {
    }

    public static List<String> cookingPotRecipeIds() {
        return idsByType.getOrDefault("farmersdelight:cooking_pot", List.of());
    }

    public static List<String> cuttingBoardRecipeIds() {
        return idsByType.getOrDefault("farmersdelight:cutting_board", List.of());
    }

    /** Called by the stand-in server when it loads the packs; replaces every recipe. */
    public static void load(Map<String, List<String>> recipeIdsByType) {
        idsByType = Map.copyOf(recipeIdsByType);
    }
}
