// Stand-in for a plug-in's config.yml as SnakeYAML reads it, with the jar's config.yml for the
// keys it lacks.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    private final Map<?, ?> values;
    private final Map<?, ?> defaults;

    public FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public FileConfiguration options() {
        return this;
    }

    // The defaults are always read here, so there is nothing to switch on.
    public FileConfiguration copyDefaults(boolean value) {
        return this;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    // YAML reads a key such as 1 as a number, so keys are matched by their text.
    private static Object find(Object node, String path) {
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = null;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(key)) {
                    node = entry.getValue();
                }
            }
        }
        return node;
    }
}
