/*
 * Copies the files under craftengine/<namespace>/ from the plugin's own jar into
 * plugins/CraftEngine/resources/<namespace>, and records the installed version in a marker file.
 * install chooses the mode from whether the target exists, the marker's version and the two flags,
 * and copyPack performs the copy. Replace mode overwrites every file and deletes files not present
 * in the jar; completion mode adds only missing files. Any failure is logged and reported as no
 * change.
 */
package dev.che1s.syalsdelight.util;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Installs this addon's packaged CraftEngine pack into CraftEngine's resources directory.
 * Missing files can be filled in on each start; a first install or, when enabled, a version
 * change replaces the whole bundle and removes stale files.
 */
public final class AddonResourceInstaller {

    /**
     * Lives in the target root; deleteStaleFiles skips it so it survives a replacement.
     */
    private static final String MARKER = ".syals-delight-resources-version";

    private AddonResourceInstaller() {
    }

    public static InstallResult install(JavaPlugin plugin, String namespace, String version, boolean autoCompletion,
            boolean updateOnVersionChange) {
        try {
            // The data folder's parent is taken as the plugins directory.
            Path pluginsDirectory = plugin.getDataFolder().toPath().getParent();
            if (pluginsDirectory == null) {
                return InstallResult.NONE;
            }
            URI source = plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI();
            Path jar = Path.of(source);
            // When the code source is not a regular file, for example a classes directory, nothing
            // is installed.
            if (!Files.isRegularFile(jar)) {
                return InstallResult.NONE;
            }
            Path resourcesRoot = pluginsDirectory.resolve("CraftEngine").resolve("resources").normalize();
            Path targetRoot = resourcesRoot.resolve(namespace).normalize();
            // Rejects a namespace such as "../x" that would resolve outside the resources
            // directory.
            if (!targetRoot.startsWith(resourcesRoot)) {
                return InstallResult.NONE;
            }

            Path marker = targetRoot.resolve(MARKER);
            boolean firstInstall = !Files.isDirectory(targetRoot);
            // A missing marker counts as a changed version.
            boolean versionChanged = !Files.isRegularFile(marker)
                    || !version.equals(Files.readString(marker, StandardCharsets.UTF_8).trim());
            // && binds tighter than ||, so replacement happens on a first install, or when updates
            // are enabled and the version differs. If neither replacement nor completion applies,
            // the method returns without touching the disk.
            boolean replaceExisting = firstInstall || updateOnVersionChange && versionChanged;
            if (!replaceExisting && !autoCompletion) {
                return InstallResult.NONE;
            }

            InstallResult result = copyPack(jar, "craftengine/" + namespace + "/", targetRoot, replaceExisting);
            // The marker is written only when a replacement ran or a file was copied.
            // createDirectories covers a pack with no files, where no copy would have created the
            // root.
            if (replaceExisting || result.copied() > 0) {
                Files.createDirectories(targetRoot);
                Files.writeString(marker, version, StandardCharsets.UTF_8);
            }
            return result;
        } catch (Exception exception) {
            plugin.getLogger().warning(AddonLang.get("plugin.resources-install-failed", "安装 CraftEngine 资源失败：{error}", "error", exception.getMessage()));
            return InstallResult.NONE;
        }
    }

    static InstallResult copyPack(Path jarPath, String prefix, Path targetRoot, boolean replaceExisting)
            throws Exception {
        int copied = 0;
        Set<Path> expectedFiles = new HashSet<>();
        try (ZipFile zip = new ZipFile(jarPath.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                // Strips the prefix to get the relative path, so "craftengine/ns/items/fat.yml"
                // with prefix "craftengine/ns/" lands at targetRoot/items/fat.yml.
                Path target = targetRoot.resolve(entry.getName().substring(prefix.length())).normalize();
                // Entries that escape the root through ".." are skipped, and completion mode
                // leaves existing files untouched.
                if (!target.startsWith(targetRoot) || !replaceExisting && Files.exists(target)) {
                    continue;
                }
                // Stale deletion runs only in replace mode, where every entry under the prefix is
                // written, so the set then covers the whole pack.
                expectedFiles.add(target);
                Files.createDirectories(target.getParent());
                try (InputStream input = zip.getInputStream(entry)) {
                    Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                    copied++;
                }
            }
        }
        int removed = replaceExisting ? deleteStaleFiles(targetRoot, expectedFiles) : 0;
        return new InstallResult(copied, removed);
    }

    private static int deleteStaleFiles(Path targetRoot, Set<Path> expectedFiles) throws Exception {
        if (!Files.isDirectory(targetRoot)) {
            return 0;
        }
        int removed = 0;
        try (Stream<Path> paths = Files.walk(targetRoot)) {
            // The walk is turned into a list before any file is deleted.
            for (Path path : paths.filter(Files::isRegularFile).toList()) {
                Path normalized = path.normalize();
                // Paths from walk start with targetRoot, and both sides are normalized, so the
                // comparison with the expected set is exact.
                if (normalized.equals(targetRoot.resolve(MARKER)) || expectedFiles.contains(normalized)) {
                    continue;
                }
                Files.deleteIfExists(normalized);
                removed++;
            }
        }
        try (Stream<Path> paths = Files.walk(targetRoot)) {
            for (Path directory : paths.filter(Files::isDirectory).filter(path -> !path.equals(targetRoot))
                    .sorted(Comparator.comparingInt(Path::getNameCount).reversed()).toList()) {
                try {
                    Files.deleteIfExists(directory);
                } catch (DirectoryNotEmptyException ignored) {
                    // Directories that still hold files are kept.
                }
            }
        }
        return removed;
    }

    public record InstallResult(int copied, int removed) {
        public static final InstallResult NONE = new InstallResult(0, 0);

        /**
         * True when this run copied or removed at least one file.
         */
        public boolean changed() {
            return copied > 0 || removed > 0;
        }
    }
}
