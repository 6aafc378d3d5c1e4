/*
 * Sets up the add-on in two stages. At load time it writes the default config, starts the language
 * helper and installs CraftEngine resource files. At enable time it refuses a second enable in the
 * same JVM, needs a usable FarmersDelight API, and then reads config, seeds gui.yml, starts
 * metrics and registers the animal fat, interaction and warmup listeners. The warmup listener
 * receives the content verifier and, when config allows, the optional item checker. Disabling
 * stops metrics if they were started.
 */
package dev.che1s.syalsdelight;

import com.huidu.farmersdelight.api.FarmersDelightApi;

import dev.che1s.syalsdelight.compat.ContentReadinessVerifier;
import dev.che1s.syalsdelight.compat.OptionalCompatibilityChecker;
import dev.che1s.syalsdelight.config.AnimalFatConfig;
import dev.che1s.syalsdelight.libs.bstats.bukkit.Metrics;
import dev.che1s.syalsdelight.listener.AnimalFatDropListener;
import dev.che1s.syalsdelight.listener.CompatibilityWarmupListener;
import dev.che1s.syalsdelight.listener.HandInteractionDeduplicator;
import dev.che1s.syalsdelight.listener.InteractionLifecycleListener;
import dev.che1s.syalsdelight.util.AddonLang;
import dev.che1s.syalsdelight.util.AddonResourceInstaller;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.plugin.java.JavaPlugin;

public final class SyalsDelightPlugin extends JavaPlugin {
    public static final String NAMESPACE = "syals_delight";

    /**
     * Fixed figures that only appear in the enabled summary; nothing checks them against what
     * actually loaded. The item count matches the 30 ids that ContentReadinessVerifier checks.
     */
    private static final int REGISTERED_ITEMS = 30;
    private static final int REGISTERED_RECIPES = 29;
    private static final int BSTATS_PLUGIN_ID = 35133;
    // JVM-wide marker that survives plugin reloads, used to detect /reload
    private static final String RELOAD_GUARD = "syalsdelight.enabled.in.this.jvm";

    /**
     * One deduplicator instance is created per plugin object and handed to the interaction
     * lifecycle listener.
     */
    private final HandInteractionDeduplicator interactionDeduplicator = new HandInteractionDeduplicator();
    /**
     * Stays null if onEnable returns early, which is why onDisable tests it.
     */
    private Metrics metrics;

    @Override
    public void onLoad() {
        // Runs before AddonLang.init and before the install flags are read, so a fresh server
        // reads its config from the bundled defaults.
        saveDefaultConfig();
        AddonLang.init(this);
        // Both install flags default to true when their keys are absent.
        AddonResourceInstaller.InstallResult resources = AddonResourceInstaller.install(
            this,
            NAMESPACE,
            getPluginMeta().getVersion(),
            getConfig().getBoolean("craftengine-resources.auto-completion", true),
            getConfig().getBoolean("craftengine-resources.update-on-version-change", true));
        // Logs only when files were copied or removed, so an unchanged restart stays quiet.
        if (resources.changed()) {
            getLogger().info(AddonLang.get(
                "plugin.resources-installed",
                "已安装 {count} 个 CraftEngine 资源，并清理 {removed} 个旧文件（{namespace} {version}）。",
                "count", resources.copied(),
                "removed", resources.removed(),
                "namespace", NAMESPACE,
                "version", getPluginMeta().getVersion()));
        }
    }

    @Override
    public void onEnable() {
        // The property is set below and never cleared, so any later enable in the same JVM is
        // refused. It is set before the FarmersDelight check, so even a first enable that fails
        // that check marks the JVM.
        if (System.getProperty(RELOAD_GUARD) != null) {
            getLogger().severe(AddonLang.get(
                "plugin.unsafe-reload",
                "请勿使用 /reload 重载 SyalsDelight，请完整重启服务器。"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        System.setProperty(RELOAD_GUARD, "1");

        FarmersDelightApi api = FarmersDelightApi.get();
        if (api == null || !api.isAvailable()) {
            getLogger().warning(AddonLang.get(
                "plugin.farmersdelight-unavailable",
                "未检测到可用的 FarmersDelight，SyalsDelight 已禁用。"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Re-reads config from disk, picking up any file written since onLoad, before the language
        // and listener setup that depend on it.
        reloadConfig();
        AddonLang.reload();
        seedExternalGui();
        metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        AnimalFatConfig animalFatConfig = AnimalFatConfig.from(getConfig().getConfigurationSection("animal-fat-drop"));
        // Invalid entity names only produce warnings; the policy built from the remaining valid
        // entries is still registered.
        if (!animalFatConfig.invalidEntities().isEmpty()) {
            for (String entity : animalFatConfig.invalidEntities()) {
                getLogger().warning(AddonLang.get(
                    "plugin.animal-fat-config-warning",
                    "动物脂肪掉落配置包含无效实体类型：{entity}",
                    "entity", entity));
            }
        }
        getServer().getPluginManager().registerEvents(
            new AnimalFatDropListener(animalFatConfig.policy(), getLogger()),
            this);
        getServer().getPluginManager().registerEvents(new InteractionLifecycleListener(interactionDeduplicator), this);

        // When the warmup check is disabled, null is passed to the warmup listener in place of a
        // checker.
        OptionalCompatibilityChecker compatibilityChecker = null;
        if (getConfig().getBoolean("compatibility.check-on-warmup", true)) {
            compatibilityChecker = new OptionalCompatibilityChecker(
                    this,
                    getConfig().getBoolean("compatibility.warn-missing-optional-items", true));
        }
        getServer().getPluginManager().registerEvents(
            new CompatibilityWarmupListener(
                compatibilityChecker,
                new ContentReadinessVerifier(this)),
            this);

        getLogger().info(AddonLang.get(
            "plugin.enabled-summary",
            "SyalsDelight 已加载：{items} 个物品，{recipes} 个配方。",
            "items", REGISTERED_ITEMS,
            "recipes", REGISTERED_RECIPES));
    }

    @Override
    public void onDisable() {
        if (metrics != null) {
            metrics.shutdown();
            metrics = null;
        }
        getLogger().info(AddonLang.get("plugin.disabled", "SyalsDelight 已停用。"));
    }

    private void seedExternalGui() {
        Path target = getDataFolder().toPath().resolve("gui.yml");
        // An existing gui.yml is left untouched, so edits made by admins survive restarts.
        if (Files.isRegularFile(target)) {
            return;
        }
        try {
            saveResource("gui.yml", false);
        } catch (IllegalArgumentException ignored) {
            // resource not bundled in the jar
        }
    }
}
