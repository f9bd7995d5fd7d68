// Stand-in for the Minecraft server's Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginLoader {
    // Calls onDisable; the server refuses the plugin's commands from then on
    public void disablePlugin(JavaPlugin plugin) {
	plugin.setEnabled(false);
    }
}
