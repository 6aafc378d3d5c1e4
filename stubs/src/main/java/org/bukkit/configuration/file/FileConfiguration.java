// Stand-in for the Paper server: a configuration that lives in a file.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<String, Object> values) {
        super(values);
    }
}
