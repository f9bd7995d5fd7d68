// Stand-in for the Minecraft server's Bukkit API (stubs/): the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin {
    private PluginLoader loader;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    // Called by the server before it enables the plugin
    public final void initialize(PluginLoader loader, Server server, PluginDescriptionFile description,
	    File dataFolder) {
	this.loader = loader;
	this.server = server;
	this.description = description;
	this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	return false;
    }

    public final boolean isEnabled() {
	return enabled;
    }

    public final void setEnabled(boolean enabled) {
	if (this.enabled != enabled) {
	    this.enabled = enabled;
	    if (enabled) {
		onEnable();
	    } else {
		onDisable();
	    }
	}
    }

    public PluginDescriptionFile getDescription() {
	return description;
    }

    public Server getServer() {
	return server;
    }

    public PluginLoader getPluginLoader() {
	return loader;
    }

    public File getDataFolder() {
	return dataFolder;
    }

    public FileConfiguration getConfig() {
	// Only config.yml in the data folder is read here; Bukkit's JavaPlugin also takes defaults
	// from a config.yml packed inside the plugin jar.
	if (config == null) {
	    config = new FileConfiguration();
	    File file = new File(dataFolder, "config.yml");
	    try {
		if (file.isFile()) {
		    config.load(file);
		}
	    } catch (IOException e) {
		server.getConsoleSender().sendMessage("Cannot load " + file + ": " + e);
	    }
	}
	return config;
    }

    public void saveConfig() {
	try {
	    dataFolder.mkdirs();
	    getConfig().save(new File(dataFolder, "config.yml"));
	} catch (IOException e) {
	    server.getConsoleSender().sendMessage("Could not save config to " + dataFolder + ": " + e);
	}
    }
}
