// Stand-in for the Paper server: a configuration read and saved as YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private final ConfigurationSection defaults = new ConfigurationSection(new LinkedHashMap<>());
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        try {
            return new Yaml().load(reader) instanceof Map<?, ?> map
                    ? new YamlConfiguration((Map<String, Object>) map)
                    : new YamlConfiguration();
        } catch (YAMLException exception) {
            Logger.getGlobal().log(Level.SEVERE, "Cannot load configuration", exception);
            return new YamlConfiguration();
        }
    }

    /**
     * Defaults are kept apart and get never reads them, so a path set only here reads as unset
     * until save copies it in. Bukkit's get returns the default instead.
     */
    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Block style with Unicode kept; with copyDefaults, unset defaults are copied in first. */
    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            for (String key : defaults.getKeys(true)) {
                if (!(defaults.get(key) instanceof Map) && !isSet(key)) {
                    set(key, defaults.get(key));
                }
            }
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setAllowUnicode(true);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n\n";
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), header + new Yaml(dumper).dump(values), StandardCharsets.UTF_8);
    }
}
