// Stand-in for the Minecraft server (stubs/): loads the plugin part on the class path and passes it the lines typed
// on the console. Start arguments: [player name] [permission...]; without permissions the player holds them all.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.server.NBTTagCompound;
import net.minecraft.server.NBTTagList;
import net.minecraft.server.NBTTagString;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server {
    private final PrintStream out;
    private final PluginDescriptionFile description;
    private final PluginLoader loader = new PluginLoader();
    private final JavaPlugin plugin;
    private final Sender console = new Sender("CONSOLE", null);
    private final Gamer player;

    // Enables the plugin with its data folder in plugins/<name>/ under the server's folder
    public ConsoleServer(File folder, PrintStream out, String... args) throws Exception {
	this.out = out;
	player = new Gamer(args.length > 0 ? args[0] : "Player",
		args.length > 1 ? Arrays.asList(args).subList(1, args.length) : null);
	description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
	plugin.initialize(loader, this, description, new File(folder, "plugins" + File.separator + description.getName()));
	plugin.setEnabled(true);
    }

    public static void main(String[] args) throws Exception {
	ConsoleServer server = new ConsoleServer(new File("server"), System.out, args);
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
	    server.dispatch(line);
	}
	server.loader.disablePlugin(server.plugin);
    }

    public CommandSender getConsoleSender() {
	return console;
    }

    // One typed line: a player's /command, the console's command, or what the game does with the held item
    public void dispatch(String line) {
	String[] words = line.trim().split(" +");
	String text = line.trim().substring(words[0].length()).trim();
	ItemStack hand = player.getItemInHand();
	NBTTagCompound tag = tag(hand);
	if (words[0].equals("quill")) {
	    player.setItemInHand(new CraftItemStack(386));
	} else if (words[0].equals("write") && hand.getType() == Material.BOOK_AND_QUILL) {
	    NBTTagList pages = tag.getList("pages");
	    pages.add(new NBTTagString("", text));
	    tag.set("pages", pages);
	    ((CraftItemStack) hand).getHandle().tag = tag;
	} else if (words[0].equals("sign") && hand.getType() == Material.BOOK_AND_QUILL) {
	    CraftItemStack book = new CraftItemStack(387);
	    tag.setString("title", text);
	    tag.setString("author", player.getName());
	    book.getHandle().tag = tag;
	    player.setItemInHand(book);
	} else if (words[0].equals("hand")) {
	    out.println(hand.getType() + " \"" + tag.getString("title") + "\" by " + tag.getString("author"));
	    for (int x = 0; x < tag.getList("pages").size(); x++) {
		out.println("page " + (x + 1) + ": " + tag.getList("pages").get(x));
	    }
	} else if (words[0].equals("inventory")) {
	    for (int slot = 0; slot < 36; slot++) {
		ItemStack item = player.getInventory().getItem(slot);
		if (item != null) {
		    out.println(slot + ": " + item.getType() + " \"" + tag(item).getString("title") + "\"");
		}
	    }
	} else if (words[0].equals("hold") && text.matches("[0-9]|[12][0-9]|3[0-5]")) {
	    player.getInventory().setHeldItemSlot(Integer.parseInt(text));
	} else if (!words[0].isEmpty()) {
	    command(words[0].startsWith("/") ? player : console, words);
	}
    }

    private void command(CommandSender sender, String[] words) {
	String label = words[0].replaceFirst("^/", "");
	for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
	    List<?> aliases = (List<?>) entry.getValue().get("aliases");
	    if (entry.getKey().equalsIgnoreCase(label)
		    || aliases != null && aliases.stream().anyMatch(alias -> label.equalsIgnoreCase(alias.toString()))) {
		try {
		    // The permission that plugin.yml may name for the command is never tested here,
		    // whereas Bukkit checks it and refuses the sender before calling onCommand.
		    if (!plugin.isEnabled()) {
			out.println("Plugin " + description.getName() + " is disabled");
		    } else if (!plugin.onCommand(sender, new Command(entry.getKey()), label,
			    Arrays.copyOfRange(words, 1, words.length))) {
			out.println(String.valueOf(entry.getValue().get("usage")).replace("<command>", label));
		    }
		} catch (RuntimeException e) {
		    // As a server does, a plugin's fault ends the command, not the server
		    out.println("An internal error occurred while performing this command: " + e);
		}
		return;
	    }
	}
	out.println("Unknown command");
    }

    private static NBTTagCompound tag(ItemStack item) {
	NBTTagCompound tag = item instanceof CraftItemStack ? ((CraftItemStack) item).getHandle().tag : null;
	return tag == null ? new NBTTagCompound() : tag;
    }

    private class Sender implements CommandSender {
	private final String name;
	private final List<String> permissions;

	Sender(String name, List<String> permissions) {
	    this.name = name;
	    this.permissions = permissions;
	}

	public void sendMessage(String message) {
	    out.println(message);
	}

	public boolean hasPermission(String permission) {
	    return permissions == null || permissions.contains(permission);
	}

	public String getName() {
	    return name;
	}
    }

    private class Gamer extends Sender implements Player {
	private final PlayerInventory inventory = new PlayerInventory();

	Gamer(String name, List<String> permissions) {
	    super(name, permissions);
	}

	public ItemStack getItemInHand() {
	    return inventory.getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
	    inventory.setItemInHand(item);
	}

	public PlayerInventory getInventory() {
	    return inventory;
	}
    }
}
