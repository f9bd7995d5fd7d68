// Stand-in for the Minecraft server's Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
	this.name = name;
    }

    // The command's name in plugin.yml, whichever alias was typed
    public String getName() {
	return name;
    }
}
