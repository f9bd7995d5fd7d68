// Stand-in for the Minecraft server's Bukkit API (stubs/): a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Missing name, version or main are accepted here, unlike Bukkit, which throws
     * InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream in) {
	map = new Yaml().load(in);
    }

    public String getName() {
	return String.valueOf(map.get("name"));
    }

    public String getVersion() {
	return String.valueOf(map.get("version"));
    }

    public String getMain() {
	return String.valueOf(map.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
	return (Map<String, Map<String, Object>>) map.get("commands");
    }
}
