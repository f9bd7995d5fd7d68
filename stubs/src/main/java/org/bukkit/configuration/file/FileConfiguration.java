// Stand-in for the Minecraft server's Bukkit API (stubs/): a YAML file where a dotted path names nested keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<String, Object>();

    /**
     * Text that is not valid YAML makes SnakeYAML throw its own unchecked exception here, whereas
     * Bukkit's load throws InvalidConfigurationException.
     */
    public void load(File file) throws IOException {
	try (FileReader reader = new FileReader(file)) {
	    Map<String, Object> loaded = new Yaml().load(reader);
	    if (loaded != null) {
		root = loaded;
	    }
	}
    }

    public void save(File file) throws IOException {
	DumperOptions options = new DumperOptions();
	options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
	try (Writer writer = new FileWriter(file)) {
	    new Yaml(options).dump(root, writer);
	}
    }

    // The map that holds the path's last key, made on the way when make is true
    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String path, boolean make) {
	Map<String, Object> map = root;
	String[] keys = path.split("\\.");
	for (int x = 0; x < keys.length - 1 && map != null; x++) {
	    if (make && !(map.get(keys[x]) instanceof Map)) {
		map.put(keys[x], new LinkedHashMap<String, Object>());
	    }
	    map = map.get(keys[x]) instanceof Map ? (Map<String, Object>) map.get(keys[x]) : null;
	}
	return map;
    }

    private Object get(String path) {
	Map<String, Object> map = section(path, false);
	return map == null ? null : map.get(path.substring(path.lastIndexOf('.') + 1));
    }

    public boolean isSet(String path) {
	return get(path) != null;
    }

    public void set(String path, Object value) {
	section(path, true).put(path.substring(path.lastIndexOf('.') + 1), value);
    }

    public int getInt(String path) {
	Object value = get(path);
	return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String path) {
	Object value = get(path);
	return value == null ? null : value.toString();
    }
}
