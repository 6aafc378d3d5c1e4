/*
 * Tests AddonLang lookups. Placeholders such as {code} are filled from name and value pairs. Text
 * comes from the chosen language's external file, then its bundled text, and a missing key gives
 * the fallback passed with the call. A language whose file is unusable gives zh_cn text.
 */
package dev.che1s.syalsdelight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddonLangTest {
    @TempDir
    Path data;

    @Test
    void placeholdersComeInPairsAndAnUnpairedValueIsIgnored() {
        // The pair is "code" → "xx". The trailing "line" has no value, so {line} stays as written.
        assertEquals("Bad xx at {line}", AddonLang.get("test.no-such-key", "Bad {code} at {line}", "code", "xx", "line"));
    }

    @Test
    void externalTextComesFirstThenTheBundledThenTheDefaultLanguageThenTheCodesFallback() throws Exception {
        Files.createDirectories(data.resolve("lang"));
        Files.writeString(data.resolve("config.yml"), "language: en_us\n");
        Files.writeString(data.resolve("lang/en_us.yml"), "plugin:\n  disabled: Custom stop\n");
        JavaPlugin plugin = new JavaPlugin() {
        };
        plugin.init(new Server(), () -> "1.0.0", "AddonLangTest", data.toFile(), null);
        AddonLang.init(plugin);
        assertEquals("Custom stop", AddonLang.get("plugin.disabled", "x"));
        assertEquals("SyalsDelight enabled: 1 items, 2 recipes.",
                AddonLang.get("plugin.enabled-summary", "x", "items", 1, "recipes", 2));
        assertEquals("fallback", AddonLang.get("plugin.no-such-key", "fallback"));

        // A language whose file can be neither written nor read falls back to zh_cn.
        Files.writeString(data.resolve("config.yml"), "language: de_de\n");
        // A directory at this path means the file can be neither written nor read. reloadConfig
        // runs before reload so that the new language setting is seen.
        Files.createDirectories(data.resolve("lang/de_de.yml"));
        plugin.reloadConfig();
        AddonLang.reload();
        assertEquals("SyalsDelight 已停用。", AddonLang.get("plugin.disabled", "x"));
    }
}
