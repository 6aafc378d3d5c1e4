/*
 * Runs the built plug-in jar in a StandInServer rooted at a fresh folder and checks what it logs
 * and writes across restarts. Every record of the SyalsDelight logger is captured as "LEVEL
 * message" in one list, and each start clears that list, so assertions see only lines since the
 * latest start. Files persist between the restarts of one test, so a test edits config.yml, the
 * language files or the installed pack between starts and then checks the new lines and files.
 * setUp must attach the handler before the first start, and tearDown detaches it.
 */
package dev.che1s.syalsdelight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;

/** Jobs 2 to 8 and 11, each through the built jar as the stand-in server loads it. */
class JobsIT {
    /**
     * This is read once when the class loads, so the build must set the plugin.jar property; new
     * File(null) throws a NullPointerException and no test of the class can run.
     */
    private static final File JAR = new File(System.getProperty("plugin.jar"));

    /**
     * The list is copy-on-write, so the handler can append from whatever thread logs while a test
     * streams over it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private Path folder;
    private Path data;
    private Path pack;

    @BeforeEach
    void setUp() throws Exception {
        // Each test gets a new folder, left on disk afterwards, and all restarts within the test
        // share it.
        folder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "servers")), "server");
        data = folder.resolve("plugins/SyalsDelight");
        pack = folder.resolve("plugins/CraftEngine/resources/syals_delight");
        Logger.getLogger("SyalsDelight").addHandler(capture);
    }

    @AfterEach
    void tearDown() {
        // The logger is global to the JVM, so without removal this instance's handler would keep
        // filling its list during later tests.
        Logger.getLogger("SyalsDelight").removeHandler(capture);
    }

    /** A new server JVM: the reload guard is gone. */
    private StandInServer start(boolean farmersDelight) throws Exception {
        System.clearProperty("syalsdelight.enabled.in.this.jvm");
        log.clear();
        StandInServer server = new StandInServer(folder, JAR, farmersDelight);
        server.start();
        return server;
    }

    private void restart() throws Exception {
        // Starting and then stopping leaves both the enable and the disable lines in the log, and
        // whatever the plug-in wrote stays in the folder.
        start(true).stop();
    }

    private void edit(Path file, String from, String to) throws Exception {
        String text = Files.readString(file);
        // The text to replace must be present, so an edit whose target is missing from the file
        // fails with that text as the message instead of silently changing nothing.
        assertTrue(text.contains(from), from);
        Files.writeString(file, text.replace(from, to));
    }

    private boolean logged(String line) {
        return log.contains(line);
    }

    /**
     * The first start installs 3 resources and writes marker 1.0.0, and a second start installs
     * none. Once items.yml is deleted, one resource is filled back in; with auto-completion false,
     * a deleted file stays deleted.
     */
    @Test
    void packIsInstalledFilledInAndReplacedOnVersionChange() throws Exception {
        Path items = pack.resolve("configuration/items.yml");
        Path marker = pack.resolve(".syals-delight-resources-version");
        restart();
        assertTrue(logged("INFO 已安装 3 个 CraftEngine 资源，并清理 0 个旧文件（syals_delight 1.0.0）。"), log::toString);
        assertEquals("1.0.0", Files.readString(marker));
        restart();
        assertTrue(log.stream().noneMatch(line -> line.contains("已安装")));
        Files.delete(items);
        restart();
        assertTrue(logged("INFO 已安装 1 个 CraftEngine 资源，并清理 0 个旧文件（syals_delight 1.0.0）。"));
        edit(data.resolve("config.yml"), "auto-completion: true", "auto-completion: false");
        Files.delete(items);
        restart();
        assertFalse(Files.exists(items));

        // With a stale file and marker 0.9.0, update-on-version-change false leaves the pack
        // alone. Setting it to true replaces the pack, restores items.yml, removes stale.yml and
        // rewrites the marker.
        Path stale = Files.writeString(pack.resolve("configuration/stale.yml"), "items: {}\n");
        Files.writeString(marker, "0.9.0");
        edit(data.resolve("config.yml"), "update-on-version-change: true", "update-on-version-change: false");
        restart();
        assertFalse(Files.exists(items));
        edit(data.resolve("config.yml"), "update-on-version-change: false", "update-on-version-change: true");
        restart();
        assertTrue(Files.exists(items));
        assertFalse(Files.exists(stale));
        assertEquals("1.0.0", Files.readString(marker));
    }

    @Test
    void languageFollowsTheSettingAndKeepsEditedText() throws Exception {
        restart();
        assertTrue(Files.exists(data.resolve("config.yml")) && Files.exists(data.resolve("lang/zh_cn.yml")));
        assertTrue(Files.exists(data.resolve("lang/en_us.yml")));

        edit(data.resolve("config.yml"), "language: zh_cn", "language: en_us");
        restart();
        assertTrue(logged("INFO SyalsDelight enabled: 30 items, 29 recipes."), log::toString);
        assertTrue(log.stream().allMatch(line -> line.chars().allMatch(c -> c < 128)), log::toString);

        // The default locale is JVM-wide, so it is changed only inside try and restored in
        // finally.
        Locale locale = Locale.getDefault();
        edit(data.resolve("config.yml"), "language: en_us", "language: auto");
        try {
            Locale.setDefault(Locale.GERMANY);
            restart();
            assertTrue(Files.exists(data.resolve("lang/de_de.yml")));
            assertTrue(logged("INFO SyalsDelight 已停用。"));
        } finally {
            Locale.setDefault(locale);
        }

        // An invalid code such as "../x" brings a warning and zh_cn. The edited zh_cn text is then
        // both used and kept in the file.
        edit(data.resolve("config.yml"), "language: auto", "language: ../x");
        edit(data.resolve("lang/zh_cn.yml"), "SyalsDelight 已停用。", "Stopped, as edited.");
        restart();
        assertTrue(logged("WARNING 语言代码“../x”无效，已改用 zh_cn。"));
        assertTrue(logged("INFO Stopped, as edited."));
        assertTrue(Files.readString(data.resolve("lang/zh_cn.yml")).contains("Stopped, as edited."));
    }

    /**
     * After the first start, gui.yml and a bStats config with a serverUuid exist. A user's gui.yml
     * survives the next start, and an unknown entity name only warns while COW still drops.
     */
    @Test
    void enableSeedsGuiStartsMetricsAndWarnsInvalidEntities() throws Exception {
        restart();
        assertTrue(logged("INFO SyalsDelight 已加载：30 个物品，29 个配方。"));
        assertTrue(Files.exists(data.resolve("gui.yml")));
        assertTrue(Files.readString(folder.resolve("plugins/bStats/config.yml")).contains("serverUuid:"));

        Files.writeString(data.resolve("gui.yml"), "# mine\n");
        edit(data.resolve("config.yml"), "    - COW\n", "    - COW\n    - not_a_mob\n");
        StandInServer server = start(true);
        assertEquals("# mine\n", Files.readString(data.resolve("gui.yml")));
        assertTrue(logged("WARNING 动物脂肪掉落配置包含无效实体类型：not_a_mob"));
        assertEquals(1, server.kill(EntityType.COW).size());
        server.stop();
    }

    @Test
    void withoutFarmersDelightThePluginIsDisabled() throws Exception {
        StandInServer server = start(false);
        assertTrue(logged("WARNING 未检测到可用的 FarmersDelight，SyalsDelight 已禁用。"));
        assertTrue(server.kill(EntityType.COW).isEmpty());
        server.stop();
    }

    @Test
    void reloadIsRefused() throws Exception {
        StandInServer server = start(true);
        server.command("reload");
        assertTrue(logged("SEVERE 请勿使用 /reload 重载 SyalsDelight，请完整重启服务器。"));
        assertTrue(server.kill(EntityType.COW).isEmpty());
        server.stop();
    }

    /**
     * Setting amount to 2 gives one stack of two carrying the id syals_delight:animal_fat, and
     * ZOMBIE is not listed.
     */
    @Test
    void listedCreaturesDropAnimalFat() throws Exception {
        restart();
        edit(data.resolve("config.yml"), "amount: 1", "amount: 2");
        StandInServer server = start(true);
        List<ItemStack> drops = server.kill(EntityType.PIG);
        assertEquals(1, drops.size());
        assertEquals(2, drops.get(0).getAmount());
        assertEquals(Key.of("syals_delight:animal_fat"), CraftEngineItems.getCustomItemId(drops.get(0)));
        assertTrue(server.kill(EntityType.ZOMBIE).isEmpty());
        server.stop();

        // With auto-completion off, the removed item definition is not restored, so drops stop.
        // Two cows die, but the skip line is logged once.
        edit(data.resolve("config.yml"), "auto-completion: true", "auto-completion: false");
        edit(pack.resolve("configuration/items.yml"), "  syals_delight:animal_fat:\n    material: paper\n", "");
        server = start(true);
        assertTrue(server.kill(EntityType.COW).isEmpty() && server.kill(EntityType.COW).isEmpty());
        assertEquals(1, log.stream().filter(line -> line.contains("动物脂肪掉落暂不执行")).count());
        server.stop();
    }

    /**
     * At start, the check logs 30/30 items, 11/11 recipes and a warning for each of the 16 missing
     * optional items. A later warmup command logs nothing.
     */
    @Test
    void warmupChecksContentAndOptionalItemsOnce() throws Exception {
        StandInServer server = start(true);
        assertTrue(logged("INFO 内容就绪检查：30/30 个物品，11/11 个工作站配方。"));
        assertTrue(logged("WARNING 可选物品 smc:broccoli：缺失"));
        assertTrue(logged("INFO 可选兼容检查完成：0 个物品可用，16 个物品缺失。"));
        log.clear();
        server.command("warmup");
        assertTrue(log.isEmpty());
        server.stop();

        // Removing the peeler and renaming a recipe lowers each count by one. The sibling pack
        // "extra" supplies smc:broccoli, giving 1 available and 15 missing.
        edit(data.resolve("config.yml"), "auto-completion: true", "auto-completion: false");
        edit(data.resolve("config.yml"), "warn-missing-optional-items: true", "warn-missing-optional-items: false");
        edit(pack.resolve("configuration/items.yml"), "  syals_delight:peeler:\n    material: paper\n", "");
        edit(pack.resolve("configuration/recipes.yml"), "potato_to_peeled_potato:", "renamed:");
        Path extra = Files.createDirectories(pack.resolveSibling("extra/configuration"));
        Files.writeString(extra.resolve("items.yml"), "items:\n  smc:broccoli:\n    material: paper\n");
        restart();
        assertTrue(logged("WARNING CraftEngine 物品未加载：syals_delight:peeler"));
        assertTrue(logged("WARNING 工作站配方未加载：syals_delight:potato_to_peeled_potato"));
        assertTrue(logged("INFO 内容就绪检查：29/30 个物品，10/11 个工作站配方。"));
        assertTrue(logged("INFO 可选物品 smc:broccoli：可用"));
        assertTrue(logged("INFO 可选兼容检查完成：1 个物品可用，15 个物品缺失。"));
        // No per-item line may end in 缺失. The summary ends in "缺失。", so it does not match.
        assertTrue(log.stream().noneMatch(line -> line.endsWith("缺失")));

        edit(data.resolve("config.yml"), "check-on-warmup: true", "check-on-warmup: false");
        restart();
        assertTrue(log.stream().noneMatch(line -> line.contains("可选")));
    }

    /**
     * The disabled line must be the last captured one, so nothing is logged after it while
     * disabling.
     */
    @Test
    void disableLogsTheDisabledLine() throws Exception {
        restart();
        assertEquals("INFO SyalsDelight 已停用。", log.get(log.size() - 1));
    }
}
