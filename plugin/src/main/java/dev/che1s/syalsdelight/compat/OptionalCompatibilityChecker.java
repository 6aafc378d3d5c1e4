/*
 * Reports which third-party items named in OptionalDependency.ITEMS exist in CraftEngine. It logs
 * one line per item and then a summary with the available and missing totals.
 */
package dev.che1s.syalsdelight.compat;

import dev.che1s.syalsdelight.util.AddonLang;

import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.plugin.java.JavaPlugin;

public final class OptionalCompatibilityChecker {

    private final JavaPlugin plugin;
    /**
     * When false, missing items are counted but not logged individually; found items are still
     * logged at info level.
     */
    private final boolean warnMissing;

    public OptionalCompatibilityChecker(JavaPlugin plugin, boolean warnMissing) {
        this.plugin = plugin;
        this.warnMissing = warnMissing;
    }

    /**
     * Every entry is counted as exactly one of available or missing, so the two totals always add
     * up to the list size (16).
     */
    public CheckResult check() {
        int available = 0;
        int missing = 0;
        for (OptionalDependency dependency : OptionalDependency.ITEMS) {
            boolean exists = CraftEngineItems.byId(Key.of(dependency.itemId())) != null;
            if (exists) {
                available++;
            } else {
                missing++;
            }

            String status = exists
                ? AddonLang.get("plugin.compatibility-available", "可用")
                : AddonLang.get("plugin.compatibility-missing", "缺失");
            String message = AddonLang.get(
                "plugin.compatibility-item",
                "可选物品 {id}：{state}",
                "id", dependency.itemId(),
                "state", status);
            if (exists) {
                plugin.getLogger().info(message);
            } else if (warnMissing) {
                plugin.getLogger().warning(message);
            }
        }
        plugin.getLogger().info(AddonLang.get(
            "plugin.compatibility-summary",
            "可选兼容检查完成：{available} 个物品可用，{missing} 个物品缺失。",
            "available", available,
            "missing", missing));
        return new CheckResult(available, missing);
    }

    public record CheckResult(int available, int missing) {
    }
}
