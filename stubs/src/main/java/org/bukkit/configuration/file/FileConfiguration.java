// Stand-in for Bukkit's FileConfiguration: YAML settings by dotted path, with defaults for missing keys.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values;
    public FileConfiguration defaults;

    public FileConfiguration(InputStream stream) {
        values = Objects.requireNonNullElse(new Yaml().load(stream), new LinkedHashMap<>());
    }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = values;
        String[] keys = path.split("\\.");
        // A missing parent section throws NullPointerException here; Bukkit's set creates missing
        // sections instead.
        for (int i = 0; i < keys.length - 1; i++) map = (Map<String, Object>) map.get(keys[i]);
        map.put(keys[keys.length - 1], value);
    }

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }
}
