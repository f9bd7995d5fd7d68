// Stand-in for the Minecraft server's Bukkit API (stubs/): only what the plugin calls.
package org.bukkit;

import org.bukkit.command.CommandSender;

public interface Server {
    CommandSender getConsoleSender();
}
