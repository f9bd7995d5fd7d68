// Stand-in for the Minecraft server's Bukkit API (stubs/): only what the plugin calls.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e'), GRAY('7');

    private final char code;

    ChatColor(char code) {
	this.code = code;
    }

    public String toString() {
	return "\u00A7" + code;
    }
}
