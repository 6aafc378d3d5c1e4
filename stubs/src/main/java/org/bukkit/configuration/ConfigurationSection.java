// Stand-in for the Paper server: a view of nested YAML maps, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String path) {
        Object node = values;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = values;
        for (int index = 0; index < parts.length - 1; index++) {
            node = (Map<String, Object>) node.compute(parts[index],
                    (key, child) -> child instanceof Map ? child : new LinkedHashMap<String, Object>());
        }
        if (value == null) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.put(parts[parts.length - 1], value);
        }
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    /** Null items are left out; other items are given as text. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            for (Object item : items) {
                if (item != null) {
                    // Nested lists and maps are added as text too, whereas Bukkit keeps only
                    // strings and primitive wrappers and skips the rest.
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    /** With deep, the keys of every nested section too, as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys("", values, deep, keys);
        return keys;
    }

    private static void addKeys(String prefix, Map<?, ?> map, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof Map<?, ?> child) {
                addKeys(key + ".", child, true, keys);
            }
        }
    }
}
