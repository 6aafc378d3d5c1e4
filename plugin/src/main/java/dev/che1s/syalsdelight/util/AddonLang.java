/*
 * Loads localized messages from YAML into a static map that callers read through get, with each
 * caller supplying its own fallback text. init stores the plugin and calls reload. reload resolves
 * the configured language code and makes sure the external files for the default, English and
 * chosen languages exist and contain every packaged key. It then loads the chosen language,
 * falling back to the default. Problems are collected and logged only after loading, so the
 * warnings themselves can be translated.
 */
package dev.che1s.syalsdelight.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Simple UTF-8 language provider. */
public final class AddonLang {

    private static final String DEFAULT_LANGUAGE = "zh_cn";
    private static final Pattern LANGUAGE_CODE = Pattern.compile("[a-z0-9_.-]+");
    /**
     * A concurrent map lets get run on other threads during a reload; while the map is empty,
     * callers simply receive their fallbacks.
     */
    private static final Map<String, String> MESSAGES = new ConcurrentHashMap<>();
    /**
     * Set by init; reload and the loaders dereference it, so init must run before reload.
     */
    private static JavaPlugin plugin;

    private AddonLang() {}

    public static void init(JavaPlugin owner) {
        plugin = owner;
        reload();
    }

    public static void reload() {
        MESSAGES.clear();
        List<Diagnostic> diagnostics = new ArrayList<>();
        String configured = plugin.getConfig().getString("language", DEFAULT_LANGUAGE);
        // Normalizes the spelling, so "EN-US" becomes "en_us"; null or blank falls back to the
        // default.
        String locale = configured == null || configured.isBlank()
                ? DEFAULT_LANGUAGE
                : configured.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if ("auto".equals(locale)) {
            // Uses the JVM default locale instead, so en_US becomes "en_us".
            locale = Locale.getDefault().toString().toLowerCase(Locale.ROOT).replace('-', '_');
        }
        // A code with other characters, such as spaces or slashes, is reported and replaced by the
        // default.
        if (!LANGUAGE_CODE.matcher(locale).matches()) {
            diagnostics.add(new Diagnostic("plugin.language.invalid-code",
                    "语言代码“{code}”无效，已改用 " + DEFAULT_LANGUAGE + "。", "code", locale));
            locale = DEFAULT_LANGUAGE;
        }
        // The default and English files are always prepared. The chosen locale is seeded from the
        // default bundle when it has no packaged file, which gives users a file to translate.
        ensureExternalLanguage(DEFAULT_LANGUAGE, false, diagnostics);
        ensureExternalLanguage("en_us", false, diagnostics);
        ensureExternalLanguage(locale, true, diagnostics);
        // loadLanguage fails only when there is neither an external file nor a packaged resource,
        // or when reading throws.
        if (!loadLanguage(locale)) {
            diagnostics.add(new Diagnostic("plugin.language.load-failed",
                    "无法加载语言“{code}”，已改用 " + DEFAULT_LANGUAGE + "。", "code", locale));
            loadLanguage(DEFAULT_LANGUAGE);
        }
        for (Diagnostic diagnostic : diagnostics) {
            // Diagnostics are formatted after loading so they use the messages just loaded.
            plugin.getLogger().warning(get(diagnostic.key(), diagnostic.fallback(), diagnostic.values()));
        }
    }

    public static String get(String key, String fallback, Object... values) {
        String message = MESSAGES.getOrDefault(key, fallback);
        // values are read as name/value pairs, so get("k", "Hi {name}", "name", "Bob") gives "Hi
        // Bob"; an unpaired last element is ignored.
        for (int index = 0; index + 1 < values.length; index += 2) {
            message = message.replace("{" + values[index] + "}", String.valueOf(values[index + 1]));
        }
        return message;
    }

    private static boolean loadLanguage(String languageCode) {
        // An external file in the data folder takes precedence over the resource packaged in the
        // jar.
        Path external = plugin.getDataFolder().toPath().resolve("lang").resolve(languageCode + ".yml");
        try {
            Reader reader;
            if (Files.isRegularFile(external)) {
                reader = Files.newBufferedReader(external, StandardCharsets.UTF_8);
            } else {
                InputStream stream = plugin.getClass().getClassLoader()
                        .getResourceAsStream("lang/" + languageCode + ".yml");
                if (stream == null) {
                    return false;
                }
                reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
            }
            // try-with-resources on the already-assigned variable closes whichever reader was
            // chosen.
            try (reader) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(reader);
                // getKeys(true) returns nested keys as dotted paths such as
                // "plugin.content-not-ready", matching the keys callers pass to get; section nodes
                // are skipped by isString.
                for (String key : yaml.getKeys(true)) {
                    if (yaml.isString(key)) {
                        MESSAGES.put(key, yaml.getString(key));
                    }
                }
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void ensureExternalLanguage(String languageCode, boolean seedFromDefault,
            List<Diagnostic> diagnostics) {
        Path target = plugin.getDataFolder().toPath().resolve("lang").resolve(languageCode + ".yml");
        YamlConfiguration packaged = loadPackaged(languageCode);
        if (packaged == null && seedFromDefault) {
            packaged = loadPackaged(DEFAULT_LANGUAGE);
        }
        if (packaged == null) {
            diagnostics.add(new Diagnostic("plugin.language.bundled-missing",
                    "内置语言文件缺失：{code}", "code", languageCode));
            return;
        }
        try {
            Files.createDirectories(target.getParent());
            YamlConfiguration external = Files.isRegularFile(target)
                    ? YamlConfiguration.loadConfiguration(target.toFile())
                    : new YamlConfiguration();
            // A file that does not exist yet is always written, even if the packaged file has no
            // string keys.
            boolean changed = !Files.isRegularFile(target);
            for (String key : packaged.getKeys(true)) {
                // Only absent keys are added, so user edits to existing messages survive; keys
                // dropped from the bundle stay in the external file.
                if (packaged.isString(key) && !external.isSet(key)) {
                    external.set(key, packaged.getString(key));
                    changed = true;
                }
            }
            if (changed) {
                external.save(target.toFile());
            }
        } catch (Exception exception) {
            diagnostics.add(new Diagnostic("plugin.language.save-failed",
                    "无法准备语言文件“{file}”：{error}",
                    "file", target, "error", exception.getMessage()));
        }
    }

    /**
     * Returns null when the resource is absent or cannot be read.
     */
    private static YamlConfiguration loadPackaged(String languageCode) {
        String path = "lang/" + languageCode + ".yml";
        try (InputStream stream = plugin.getClass().getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return YamlConfiguration.loadConfiguration(reader);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * values holds the same name/value pairs later passed to get.
     */
    private record Diagnostic(String key, String fallback, Object... values) {}
}
