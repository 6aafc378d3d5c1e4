/*
 * Tests AddonResourceInstaller.copyPack on a small zip. It copies the entries under a prefix into
 * a root folder and returns counts of files written and removed. Without replace, it only fills in
 * missing files. With replace, it overwrites them and removes what the pack lacks.
 */
package dev.che1s.syalsdelight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddonResourceInstallerTest {
    @TempDir
    Path folder;

    @Test
    void fillInKeepsFilesReplaceOverwritesAndRemovesStaleOnesAndNoEntryLeavesTheRoot() throws Exception {
        Path jar = folder.resolve("addon.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            // Every entry holds "new". The third entry would resolve outside ns, and the fourth
            // sits under another prefix.
            for (String name : new String[] {"craftengine/ns/pack.yml", "craftengine/ns/configuration/items.yml",
                    "craftengine/ns/../escaped.yml", "craftengine/other/pack.yml"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("new".getBytes(StandardCharsets.UTF_8));
            }
        }
        Path root = Files.createDirectories(folder.resolve("resources/ns"));
        Files.writeString(root.resolve("pack.yml"), "old");
        Files.writeString(root.resolve(".syals-delight-resources-version"), "0.9.0");
        Path stale = Files.writeString(Files.createDirectories(root.resolve("old")).resolve("stale.yml"), "old");

        assertEquals(new AddonResourceInstaller.InstallResult(1, 0),
                AddonResourceInstaller.copyPack(jar, "craftengine/ns/", root, false));
        assertEquals("old", Files.readString(root.resolve("pack.yml")));
        assertEquals("new", Files.readString(root.resolve("configuration/items.yml")));

        // Replace writes both ns files (2) and counts 1 removal for old/stale.yml, whose folder
        // goes too. The marker keeps 0.9.0, so copyPack neither rewrites nor removes it.
        assertEquals(new AddonResourceInstaller.InstallResult(2, 1),
                AddonResourceInstaller.copyPack(jar, "craftengine/ns/", root, true));
        assertEquals("new", Files.readString(root.resolve("pack.yml")));
        assertFalse(Files.exists(stale.getParent()));
        assertEquals("0.9.0", Files.readString(root.resolve(".syals-delight-resources-version")));
        assertFalse(Files.exists(folder.resolve("resources/escaped.yml")));
        assertFalse(Files.exists(root.resolve("other")));
    }
}
