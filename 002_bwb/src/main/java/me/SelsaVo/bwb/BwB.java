/*
 * A Bukkit plugin that saves the book a player is holding as a text file under the plugin's data
 * folder, in the player's own directory or in a shared public one, and rebuilds books from those
 * files. onEnable checks the path separator and calls initDir, which fills config defaults, checks
 * the title-author separator and creates the Books and Books/Encrypted directories. onCommand
 * sends each /bwb subcommand to saveBook, loadBook, deleteBook, unsign, or to eSave and eLoad for
 * encrypt and decrypt. A bare load or delete stores the listing in the static loadList, and later
 * numeric arguments are resolved against that stored listing. pageFormat and cleanList reshape
 * page lists before a book is built.
 */
package me.SelsaVo.bwb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BwB extends JavaPlugin {
    /**
     * Ver holds the version from the plugin description and is written to config on first run.
     * TsepA is the single character between title and author in saved file names; initDir sets it
     * from config.
     */
    protected static String Ver, TsepA;
    /**
     * Maximum duplicate count for untitled books, read from Options.Max_Number_of_Duplicates.
     */
    protected static int dlimit;
    /**
     * Keyed by player name, this holds the file names from that player's most recent listing, or
     * null when the listing found no books. Entry n-1 is the file shown as [n]. An entry stays in
     * place until the same player lists again.
     */
    protected static Map<String, List<String>> loadList = new HashMap<String, List<String>>();
    /**
     * Every path in this class is built by joining strings with this value, so it must be non-null
     * before initDir runs.
     */
    protected static String Slash = System.getProperty("file.separator");

    public void onEnable() {
	Ver = this.getDescription().getVersion();
	// If the separator property is missing, no paths can be built, so the plugin disables itself
	// instead of creating directories.
	if (Slash != null) {
	    initDir();
	} else {
	    getServer().getConsoleSender().sendMessage(ChatColor.RED + "BookswithoutBorders failed to initialize!");
	    getServer().getConsoleSender().sendMessage(ChatColor.RED + "Shutting down...");
	    getPluginLoader().disablePlugin(this);
	}
    }
    // Try to initialize storage directories
    public void initDir() {
	File fTest = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash);
	File efTest = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + "Encrypted"
		+ Slash);
	// First run: neither key is present, so the defaults (5 duplicates, "," separator) and the
	// version are written and saved.
	if (!getConfig().isSet("Version") && !getConfig().isSet("Options.Max_Number_of_Duplicates")) {
	    dlimit = 5;
	    TsepA = ",";
	    getConfig().set("Version", Ver);
	    getConfig().set("Options.Max_Number_of_Duplicates", dlimit);
	    getConfig().set("Options.Title-Author_Separator", TsepA);
	    saveConfig();
	}
	// The config already has a duplicate limit but no version. The existing limit is kept, and
	// only the version and separator are added.
	if (!getConfig().isSet("Version") && getConfig().isSet("Options.Max_Number_of_Duplicates")) {
	    TsepA = ",";
	    getConfig().set("Version", Ver);
	    getConfig().set("Options.Title-Author_Separator", TsepA);
	    saveConfig();
	}
	// Both values are read back from config, so values edited by hand take precedence over the
	// defaults written above.
	dlimit = getConfig().getInt("Options.Max_Number_of_Duplicates");
	TsepA = getConfig().getString("Options.Title-Author_Separator");
	// The separator is stripped of file-name characters and must then be exactly one character,
	// because loadBook splits names at indexOf(TsepA)+1. For example, "::" cleans to "", which has
	// length 0, so it is reset to ",".
	TsepA = cleanString(TsepA);
	if (TsepA.length() != 1) {
	    getServer().getConsoleSender().sendMessage(
		    ChatColor.RED + "Title-Author_Separator is set to an invalid value!");
	    getServer().getConsoleSender().sendMessage(ChatColor.RED + "Reverting to default value of \",\"");
	    TsepA = ",";
	    getConfig().set("Options.Title-Author_Separator", TsepA);
	    saveConfig();
	}
	// File.mkdir creates only the last path level. Books must therefore exist before Encrypted is
	// made inside it, and a false return disables the plugin.
	if (!fTest.exists()) {
	    try {
		if (!fTest.mkdir()) {
		    getServer().getConsoleSender().sendMessage(ChatColor.RED + "Saving failed! Aborting...");
		    getPluginLoader().disablePlugin(this);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	if (!efTest.exists()) {
	    try {
		if (!efTest.mkdir()) {
		    getServer().getConsoleSender().sendMessage(ChatColor.RED + "Saving failed! Aborting...");
		    getPluginLoader().disablePlugin(this);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Non-players are rejected first because every branch casts the sender to Player. Subcommand
     * names match case-insensitively. A subcommand whose permission check fails, or whose argument
     * count matches no branch, falls through to the "not recognized" message at the end.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	if (!(sender instanceof Player)) {
	    sender.sendMessage(ChatColor.RED + "Command must be issued by a player!");
	    return false;
	}
	if (command.getName().equalsIgnoreCase("BooksWithoutBorders") || command.getName().equalsIgnoreCase("bwb")) {
	    // With no arguments, help is shown, listing only the subcommands the sender holds
	    // permission for.
	    if (args.length == 0) {
		sender.sendMessage(ChatColor.YELLOW + "Use: /bwb [Command]");
		sender.sendMessage(ChatColor.YELLOW + "[] denote parameters");
		sender.sendMessage(ChatColor.YELLOW + "Commands:");
		if (sender.hasPermission("bookswithoutborders.use")) {
		    sender.sendMessage(ChatColor.YELLOW
			    + "\nLoad [file name or number] [true/false]: "
			    + ChatColor.GREEN
			    + "Creates a book from");
		    sender.sendMessage(ChatColor.GREEN + "the specified file and gives it to the player");
		    sender.sendMessage(ChatColor.GREEN
			    + "If no file is specified, a list of available files is returned");
		    sender.sendMessage(ChatColor.GREEN
			    + "If true is specified the book will be signed, if false it will be");
		    sender.sendMessage(ChatColor.GREEN + "unsigned");
		}
		if (sender.hasPermission("bookswithoutborders.loadpublic")) {
		    sender.sendMessage(ChatColor.YELLOW
			    + "loadPublic [file name or number] [true/false]: "
			    + ChatColor.GREEN
			    + "Same as Load,");
		    sender.sendMessage(ChatColor.GREEN + "but views files in the public directory");
		}
		if (sender.hasPermission("bookswithoutborders.use")) {
		    sender.sendMessage("\n" + ChatColor.YELLOW + "Save [true/false]: " + ChatColor.GREEN
			    + "Saves the book the player is");
		    sender.sendMessage(ChatColor.GREEN + "holding to a text file in a private directory");
		    sender.sendMessage(ChatColor.GREEN
			    + "If true is specified, a book of the same name by the same");
		    sender.sendMessage(ChatColor.GREEN + "author will be overwritten by the new book");
		}
		if (sender.hasPermission("bookswithoutborders.savepublic")) {
		    sender.sendMessage(ChatColor.YELLOW + "savePublic [true/false]: " + ChatColor.GREEN + "Same as Save,");
		    sender.sendMessage(ChatColor.GREEN + "but saves files in the public directory");
		}
		if (sender.hasPermission("bookswithoutborders.use")) {
		    sender.sendMessage(ChatColor.YELLOW + "\nDelete [file name or number]: " + ChatColor.GREEN
			    + "Deletes the specified");
		    sender.sendMessage(ChatColor.GREEN + "file in the player's directory");
		    sender.sendMessage(ChatColor.GREEN
			    + "If no file is specified, a list of available files is returned");
		}
		if (sender.hasPermission("bookswithoutborders.admin")) {
		    sender.sendMessage(ChatColor.YELLOW + "deletePublic [file name or number]: " + ChatColor.GREEN
			    + "Same as Delete,");
		    sender.sendMessage(ChatColor.GREEN + "but deletes files in the public directory");
		}
		if (sender.hasPermission("bookswithoutborders.unsign")) {
		    sender.sendMessage("\n" + ChatColor.YELLOW + "Unsign: " + ChatColor.GREEN
			    + "Unsigns the book the player is holding");
		}
		if (sender.hasPermission("bookswithoutborders.encrypt")) {
		    sender.sendMessage("\n" + ChatColor.YELLOW + "Encrypt [key] [style]: " + ChatColor.GREEN
			    + "Encrypts the book the player is holding");
		    sender.sendMessage(ChatColor.YELLOW + "[key]" + ChatColor.GREEN
			    + " is required and can be any phrase or number excluding spaces");
		    sender.sendMessage(ChatColor.YELLOW + "[style]" + ChatColor.GREEN
			    + " is not required. Currently \"DNA\" is the only valid value");
		}
		if (sender.hasPermission("bookswithoutborders.decrypt")) {
		    sender.sendMessage("\n" + ChatColor.YELLOW + "Decrypt [key]: " + ChatColor.GREEN
			    + "Decrypts the book the player is holding");
		    sender.sendMessage(ChatColor.YELLOW + "[key]" + ChatColor.GREEN
			    + " is required and MUST be IDENTICAL to the key used to encrypt held book");
		}
		return true;
	    }
	    // The optional second argument is passed to saveBook as the overwrite flag; without it,
	    // "false" is used. The plain save branch below performs no permission check in this
	    // method.
	    if (args[0].equalsIgnoreCase("savePublic") && sender.hasPermission("bookswithoutborders.savepublic")) {
		if (((Player) sender).getItemInHand().getType() != Material.WRITTEN_BOOK
			&& ((Player) sender).getItemInHand().getType() != Material.BOOK_AND_QUILL) {
		    sender.sendMessage(ChatColor.RED + "You must be holding a written book or book and quill to save it!");
		    return false;
		}
		if (args.length == 2) {
		    saveBook((Player) sender, args[1], true);
		    return true;
		}
		saveBook((Player) sender, "false", true);
		return true;
	    }
	    if (args[0].equalsIgnoreCase("save")) {
		if (((Player) sender).getItemInHand().getType() != Material.WRITTEN_BOOK
			&& ((Player) sender).getItemInHand().getType() != Material.BOOK_AND_QUILL) {
		    sender.sendMessage(ChatColor.RED + "You must be holding a written book or book and quill to save it!");
		    return false;
		}
		if (args.length == 2) {
		    saveBook((Player) sender, args[1], false);
		    return true;
		}
		saveBook((Player) sender, "false", false);
		return true;
	    }
	    if (args[0].equalsIgnoreCase("loadPublic") && sender.hasPermission("bookswithoutborders.loadpublic")) {
		// Inventory space is checked before anything else, so even a bare listing requires a free
		// slot.
		if (((Player) sender).getInventory().firstEmpty() == -1) {
		    sender.sendMessage(ChatColor.RED + "You must have space in your inventory to load books!");
		    return false;
		}
		ItemStack newBook;
		// With no file name, the public files are listed and the listing is stored in loadList so
		// that a later number can pick from it.
		if (args.length == 1) {
		    loadList.put(sender.getName(), listFiles((Player) sender, true, 0));
		    return true;
		}
		// A third argument chooses signed or unsigned; when it is omitted, "true" is passed, so
		// the book is signed.
		if (args.length == 3) {
		    newBook = loadBook((Player) sender, cleanString(args[1]), args[2], true);
		} else {
		    newBook = loadBook((Player) sender, cleanString(args[1]), "true", true);
		}
		if (newBook != null) {
		    ((Player) sender).getInventory().addItem(newBook);
		    sender.sendMessage(ChatColor.GREEN + "Book created!");
		    return true;
		}
		sender.sendMessage(ChatColor.RED + "Book failed to load!");
		return false;
	    }
	    if (args[0].equalsIgnoreCase("load")) {
		if (((Player) sender).getInventory().firstEmpty() == -1) {
		    sender.sendMessage(ChatColor.RED + "You must have space in your inventory to load books!");
		    return false;
		}
		ItemStack newBook;
		if (args.length == 1) {
		    loadList.put(sender.getName(), listFiles((Player) sender, false, 0));
		    return true;
		}
		if (args.length == 3) {
		    newBook = loadBook((Player) sender, cleanString(args[1]), args[2], false);
		} else {
		    newBook = loadBook((Player) sender, cleanString(args[1]), "true", false);
		}
		if (newBook != null) {
		    ((Player) sender).getInventory().addItem(newBook);
		    sender.sendMessage(ChatColor.GREEN + "Book created!");
		    return true;
		}
		sender.sendMessage(ChatColor.RED + "Book failed to load!");
		return false;

	    }
	    // One argument lists the player's files; two arguments delete one. A delete requires an
	    // earlier listing that was neither null nor empty, because listFiles returns null when
	    // there are no books. Any other argument count falls through to the "not recognized"
	    // message.
	    if (args[0].equalsIgnoreCase("delete") && sender.hasPermission("bookswithoutborders.use")) {
		if (args.length == 1) {
		    loadList.put(sender.getName(), listFiles((Player) sender, false, 0));
		    return true;
		}
		if (args.length == 2) {
		    if (!loadList.containsKey(sender.getName())) {
			sender.sendMessage(ChatColor.RED
				+ "You must first use /bwb delete to create a list of delete-able files!");
			return false;
		    }
		    if (loadList.get(sender.getName()) != null && !loadList.get(sender.getName()).isEmpty()) {
			deleteBook((Player) sender, cleanString(args[1]), false);
			return true;
		    }
		    sender.sendMessage(ChatColor.RED + "No files available to delete!");
		    return false;
		}
	    }
	    if (args[0].equalsIgnoreCase("deletepublic") && sender.hasPermission("bookswithoutborders.admin")) {
		if (args.length == 1) {
		    loadList.put(sender.getName(), listFiles((Player) sender, true, 0));
		    return true;
		}
		if (args.length == 2) {
		    if (!loadList.containsKey(sender.getName())) {
			sender.sendMessage(ChatColor.RED
				+ "You must first use /bwb deletePublic to create a list of delete-able files!");
			return false;
		    }
		    if (loadList.get(sender.getName()) != null && !loadList.get(sender.getName()).isEmpty()) {
			deleteBook((Player) sender, cleanString(args[1]), true);
			return true;
		    }
		    sender.sendMessage(ChatColor.RED + "No files available to delete!");
		    return false;
		}
	    }
	    if (args[0].equalsIgnoreCase("unsign") && sender.hasPermission("bookswithoutborders.unsign")) {
		if (((Player) sender).getItemInHand().getType() != Material.WRITTEN_BOOK) {
		    sender.sendMessage(ChatColor.RED + "You must be holding a written book to unsign it!");
		    return false;
		}
		unsign((Player) sender);
		return true;
	    }
	    if (args[0].equalsIgnoreCase("encrypt") && sender.hasPermission("bookswithoutborders.encrypt")) {
		if (((Player) sender).getItemInHand().getType() != Material.WRITTEN_BOOK) {
		    sender.sendMessage(ChatColor.RED + "You must be holding a written book to encrypt it!");
		    return false;
		}
		if (args.length < 2) {
		    sender.sendMessage(ChatColor.RED + "You must specify a key to encrypt a book!");
		    return false;
		}
		if (args.length > 3) {
		    sender.sendMessage(ChatColor.RED + "Too many command options specified!");
		    return false;
		}
		// Numeric key is the sum of the numeric values of the phrase's characters
		int key = 0;
		// getNumericValue gives 0–9 for digits and 10–35 for Latin letters, so for example "ab1"
		// gives 10+11+1 = 22. Different phrases can therefore produce the same key.
		for (int x = 0; x < args[1].length(); x++) {
		    key += Character.getNumericValue(Character.codePointAt(args[1], x));
		}
		Book book = new Book(((Player) sender).getItemInHand());
		// The unencrypted pages are stored first, in a file whose name includes the key; decrypt
		// later restores the book from that file. If storing fails, the held book is left
		// unchanged.
		if (eSave((Player) sender, book, Integer.toString(key))) {
		    List<String> ecPages = new ArrayList<String>();
		    // A missing style, or any style other than "dna", uses SubCipher page by page. "dna"
		    // uses a single GenenCrypt and runs pageFormat after each page, so that long output is
		    // split before the next page is added.
		    if (args.length != 3 || !args[2].equalsIgnoreCase("dna")) {
			SubCipher sc = new SubCipher();
			for (int x = 0; x < book.getPages().length; x++) {
			    ecPages.add(sc.encrypt(book.getPages()[x], Integer.toString(key)));
			}
		    } else {
			GenenCrypt gc = new GenenCrypt(Integer.toString(key));
			ecPages.add(gc.encrypt(book.getPages()[0]));
			for (int x = 1; x < book.getPages().length; x++) {
			    ecPages = pageFormat(ecPages);
			    ecPages.add(gc.encrypt(book.getPages()[x]));
			}
		    }
		    // A final pageFormat fixes the last page, and cleanList drops null or blank pages
		    // before the array is built.
		    ecPages = pageFormat(ecPages);
		    String[] nuPages = cleanList(ecPages);

		    // The author and title are copied unchanged because eLoad rebuilds the stored file
		    // name from them. The result is built with value 1 and 387, the same values used for
		    // signed books elsewhere.
		    Book ecbook = new Book(book.getAuthor(), book.getTitle(), nuPages, 1, 387);
		    ((Player) sender).setItemInHand(ecbook.generateItemStack());
		    sender.sendMessage(ChatColor.GREEN + "Book encrypted!");
		    return true;
		}
		return false;
	    }
	    if (args[0].equalsIgnoreCase("decrypt") && sender.hasPermission("bookswithoutborders.decrypt")) {
		if (((Player) sender).getItemInHand().getType() != Material.WRITTEN_BOOK) {
		    sender.sendMessage(ChatColor.RED + "You must be holding a written book to decrypt it!");
		    return false;
		}
		if (args.length < 2) {
		    sender.sendMessage(ChatColor.RED + "You must specify a key to decrypt a book!");
		    return false;
		}
		// The key must be derived exactly as in encrypt, or eLoad will compute a different file
		// name.
		int key = 0;
		for (int x = 0; x < args[1].length(); x++) {
		    key += Character.getNumericValue(Character.codePointAt(args[1], x));
		}
		// eLoad does not decipher the pages. It returns the pages that eSave stored under this
		// key.
		ItemStack book = eLoad((Player) sender, Integer.toString(key));
		if (book != null) {
		    ((Player) sender).setItemInHand(book);
		    sender.sendMessage(ChatColor.GREEN + "Book decrypted!");
		    return true;
		}
		return false;
	    }
	}
	sender.sendMessage(ChatColor.RED + "Command not recognized! Use " + ChatColor.YELLOW + "/BwB" + ChatColor.RED
		+ " for more info!");
	return false;
    }

    // Strip illegal file name characters from a String
    public String cleanString(String fname) {
	if (fname.contains("/")) {
	    fname = fname.replace("/", "");
	}
	if (fname.contains("\\")) {
	    fname = fname.replace("\\", "");
	}
	if (fname.contains("*")) {
	    fname = fname.replace("*", "");
	}
	if (fname.contains(":")) {
	    fname = fname.replace(":", "");
	}
	if (fname.contains("|")) {
	    fname = fname.replace("|", "");
	}
	if (fname.contains("<")) {
	    fname = fname.replace("<", "");
	}
	if (fname.contains(">")) {
	    fname = fname.replace(">", "");
	}
	if (fname.contains("?")) {
	    fname = fname.replace("?", "");
	}
	if (fname.contains("\"")) {
	    fname = fname.replace("\"", "");
	}
	return fname;
    }

    // Replace spaces with underscores and vice-versa
    public String fixName(String fname, Boolean isLoad) {
	if (isLoad) {
	    fname = fname.replace("_", " ");
	} else {
	    fname = fname.replace(" ", "_");
	}
	return fname;
    }

    /**
     * The dupe argument is a string flag, and only "false" (in any case) prevents overwriting. The
     * player's directory is created on the first private save.
     */
    public void saveBook(Player player, String dupe, Boolean pub) {
	Book book = new Book(player.getItemInHand());
	String[] pages = book.getPages();
	String path = "";
	if (pub) {
	    path = this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash;
	} else {
	    path = this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash
		    + cleanString(player.getName()) + Slash;
	}
	String fname = "";
	// Untitled books always use a literal comma before the player name, whatever TsepA is set to.
	if (book.getTitle().equalsIgnoreCase("")) {
	    fname = "Untitled," + player.getName() + ".txt";

	} else {
	    fname = book.getTitle() + TsepA + book.getAuthor() + ".txt";
	}
	// Cleaning happens after the name is assembled, so characters in the title, the author or the
	// separator are all stripped.
	fname = cleanString(fname);
	fname = fixName(fname, false);
	int dupes = 0;
	File file = new File(path);
	if (file.exists() || file.mkdir()) {
	    if (file.listFiles().length > 0) {
		File[] fl = file.listFiles();
		// Whenever a match is found, x is reset to -1 so the scan restarts for the next numbered
		// name. As a result, dupes counts the consecutive run fname, (1)fname, (2)fname and so on.
		// For example, if "T,A.txt" and "(1)T,A.txt" exist, dupes ends at 2.
		for (int x = 0; x < fl.length; x++) {
		    if (dupes == 0) {
			if (fl[x].getName().equalsIgnoreCase(fname)) {
			    dupes++;
			    x = -1;
			}
		    } else {
			if (fl[x].getName().equalsIgnoreCase("(" + dupes + ")" + fname)) {
			    dupes++;
			    x = -1;
			}
		    }
		}
	    }
	    if (dupes > 0) {
		// A titled book that already exists is refused unless overwrite was requested. With any
		// flag other than "false", fname is unchanged and the existing file is rewritten.
		if (!book.getTitle().equalsIgnoreCase("") && dupe.equalsIgnoreCase("false")) {
		    player.sendMessage(ChatColor.RED + "Book is already saved!");
		    player.sendMessage(ChatColor.RED + "Use " + ChatColor.YELLOW + "/bwb Save true " + ChatColor.RED
			    + "to overwrite!");
		    return;
		}

		// This limit applies only to untitled books, since titled ones are stopped above. With
		// dlimit 5, dupes of 6 is refused.
		if (dupes > dlimit && dupe.equalsIgnoreCase("false")) {
		    player.sendMessage(ChatColor.RED + "Maximum amount of " + fname + " duplicates reached!");
		    player.sendMessage(ChatColor.RED + "Use " + ChatColor.YELLOW + "/bwb Save true " + ChatColor.RED
			    + "to overwrite!");
		    return;
		}
		// An untitled copy is given the next free prefix; for example, dupes of 2 gives
		// "(2)Untitled,name.txt".
		if (book.getTitle().equalsIgnoreCase("") && dupe.equalsIgnoreCase("false")) {
		    fname = "(" + dupes + ")" + fname;
		}
	    }
	} else {
	    player.sendMessage(ChatColor.RED + "Saving Failed! If this continues to happen, consult server admin!");
	    return;
	}
	// The file format is a "[Book]" header line followed by one line per page. loadBook recognizes
	// this format by the header.
	try {
	    FileWriter fw = new FileWriter(path + fname);
	    PrintWriter pw = new PrintWriter(fw);
	    pw.println("[Book]");
	    for (int x = 0; x < pages.length; x++) {
		pw.println(pages[x]);
	    }
	    pw.close();
	    player.sendMessage(ChatColor.GREEN + "Book Saved as \"" + fname + "\"");
	} catch (IOException e) {
	    e.printStackTrace();
	    player.sendMessage(ChatColor.RED + "Saving Failed! If this continues to happen, consult server admin!");
	}
    }

    /**
     * The file name is "[key]" plus the usual title-author name. For example, key 22 with title
     * "My Book", author "Ann" and separator "," gives "[22]My_Book,Ann.txt".
     */
    public Boolean eSave(Player player, Book book, String key) {
	String[] pages = book.getPages();
	String path = this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + "Encrypted"
		+ Slash;
	String fname = "";
	if (book.getTitle().equalsIgnoreCase("")) {
	    fname = "Untitled," + player.getName() + ".txt";

	} else {
	    fname = book.getTitle() + TsepA + book.getAuthor() + ".txt";
	}
	fname = "[" + key + "]" + fname;
	fname = cleanString(fname);
	fname = fixName(fname, false);
	File file = new File(path + fname);
	// If the file already exists, true is returned without rewriting it, so the pages saved first
	// under that key, title and author are the ones decrypt restores.
	if (file.isFile()) {
	    return true;
	}
	try {
	    FileWriter fw = new FileWriter(path + fname);
	    PrintWriter pw = new PrintWriter(fw);
	    pw.println("[Book]");
	    for (int x = 0; x < pages.length; x++) {
		pw.println(pages[x]);
	    }
	    pw.close();
	} catch (IOException e) {
	    e.printStackTrace();
	    player.sendMessage(ChatColor.RED + "Encrypted failed!");
	    return false;
	}
	return true;
    }

    /**
     * The file name is rebuilt from the held book's title and author, so decryption works only
     * while these match the values at encryption time. A missing file is reported as a wrong key.
     */
    public ItemStack eLoad(Player player, String key) {
	Book book = new Book(player.getItemInHand());
	String path = this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + "Encrypted"
		+ Slash;
	String fname = "";
	if (book.getTitle().equalsIgnoreCase("")) {
	    fname = "Untitled," + player.getName() + ".txt";

	} else {
	    fname = book.getTitle() + TsepA + book.getAuthor() + ".txt";
	}
	fname = "[" + key + "]" + fname;
	fname = cleanString(fname);
	fname = fixName(fname, false);
	List<String> rawPages = new ArrayList<String>();
	String nullcheck = "";
	File file = new File(path + fname);
	if (!file.isFile()) {
	    player.sendMessage(ChatColor.RED + "Incorrect decryption key!");
	    return null;
	}
	// If the header is missing, only the first line is kept. An empty file makes the first line
	// null, so the equalsIgnoreCase call throws and the catch reports "Decryption failed".
	try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr)) {
	    rawPages.add(br.readLine());
	    if (rawPages.get(0).equalsIgnoreCase("[Book]")) {
		rawPages.remove(0);
		nullcheck = br.readLine();
		while (nullcheck != null) {
		    rawPages.add(nullcheck);
		    nullcheck = br.readLine();
		}
	    }
	} catch (Exception e) {
	    player.sendMessage(ChatColor.RED + "Decryption failed!");
	    return null;
	}
	try {
	    // The stored file is deleted after reading, so each encryption can be decrypted only once.
	    // A failed delete is only logged to the console, and the book is still returned.
	    Files.delete(file.toPath());
	} catch (Exception e) {
	    getServer().getConsoleSender().sendMessage(
		    ChatColor.RED + "Book encryption data failed to delete upon decryption!");
	    getServer().getConsoleSender().sendMessage(ChatColor.RED + "File location:" + file.getPath());
	}
	String[] pages = cleanList(rawPages);
	// The rebuilt book uses value 1 and 387, as loadBook does for signed books.
	Book nubook = new Book(book.getAuthor(), book.getTitle(), pages, 1, 387);
	return nubook.generateItemStack();
    }

    /**
     * Returns file names including their extension. The names shown to the player have the last
     * four characters (".txt") removed and are numbered from 1 plus offset. Returns null when the
     * directory is missing or empty.
     */
    public List<String> listFiles(Player player, Boolean pub, int offset) {
	List<String> fList = new ArrayList<String>();
	File file;
	if (pub) {
	    file = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash);
	} else {
	    file = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash
		    + cleanString(player.getName()) + Slash);
	}
	File[] fl = file.listFiles();
	if (!file.exists()) {
	    player.sendMessage(ChatColor.RED + "No books have been saved!");
	    return null;
	}
	if (fl.length == 0) {
	    player.sendMessage(ChatColor.RED + "No books have been saved!");
	    return null;
	}
	player.sendMessage(ChatColor.GREEN + "Available Books:");
	for (int x = 0; x < fl.length; x++) {
	    // Only regular files are listed and numbered, so directories such as the per-player
	    // folders inside the public directory are skipped, and fList indexes stay aligned with the
	    // displayed numbers.
	    if (fl[x].isFile()) {
		fList.add(fl[x].getName());
		player.sendMessage(ChatColor.GRAY + "[" + (fList.size() + offset) + "] "
			+ fl[x].getName().substring(0, fl[x].getName().length() - 4));
	    }
	}
	return fList;
    }

    // Merge short trailing pages and split pages longer than 256 characters
    public List<String> pageFormat(List<String> rawPages) {
	int lS;
	// Only the tail of the list is changed, and the list must be non-empty. A last page of 1–254
	// characters gets a trailing newline.
	if (rawPages.get(rawPages.size() - 1).length() <= 254 && !rawPages.get(rawPages.size() - 1).isEmpty()) {
	    rawPages.set(rawPages.size() - 1, rawPages.get(rawPages.size() - 1) + "\n");
	}
	// If the last two pages fit in 256 characters together, they are merged into one.
	if (rawPages.size() > 1
		&& rawPages.get(rawPages.size() - 2).length() + rawPages.get(rawPages.size() - 1).length() <= 256) {
	    rawPages.set(rawPages.size() - 2, rawPages.get(rawPages.size() - 2)
		    + rawPages.get(rawPages.size() - 1));
	    rawPages.remove(rawPages.size() - 1);
	}
	// A last page longer than 256 characters is split repeatedly. The split is at the last space
	// within the first 256 characters, and that space is dropped; if there is no space, the cut is
	// made at exactly 256. For example, a 300-character page with a space at index 200 becomes
	// pages of 200 and 99 characters, and the second gets a newline. Without spaces, the pages are
	// 256 and 44 characters, and the second gets a newline.
	if (rawPages.get(rawPages.size() - 1).length() > 256) {
	    while (rawPages.get(rawPages.size() - 1).length() > 256) {
		if (rawPages.get(rawPages.size() - 1).substring(0, 256).contains(" ")) {
		    lS = rawPages.get(rawPages.size() - 1).substring(0, 256)
			    .lastIndexOf(" ");
		    rawPages.add(rawPages.get(rawPages.size() - 1).substring(lS + 1,
			    rawPages.get(rawPages.size() - 1).length()));
		    if (rawPages.get(rawPages.size() - 1).length() <= 254) {
			rawPages.set(rawPages.size() - 1,
				rawPages.get(rawPages.size() - 1) + "\n");
		    }
		    rawPages.set(rawPages.size() - 2,
			    rawPages.get(rawPages.size() - 2).substring(0, lS));
		} else {
		    rawPages.add(rawPages.get(rawPages.size() - 1).substring(256,
			    rawPages.get(rawPages.size() - 1).length()));
		    if (rawPages.get(rawPages.size() - 1).length() <= 254) {
			rawPages.set(rawPages.size() - 1, rawPages.get(rawPages.size() - 1) + "\n");
		    }
		    rawPages.set(rawPages.size() - 2,
			    rawPages.get(rawPages.size() - 2).substring(0, 256));
		}
	    }
	    return rawPages;
	}
	return rawPages;
    }

    // Drop null and blank pages and return the rest as an array
    public String[] cleanList(List<String> rawPages) {
	String nullcheck = "";
	ListIterator<String> li = rawPages.listIterator();
	while (li.hasNext()) {
	    nullcheck = li.next();
	    if (nullcheck == null) {
		li.remove();
	    } else {
		if (nullcheck.replace(" ", "").isEmpty()) {
		    li.remove();
		}
	    }
	}
	String[] pages = new String[li.previousIndex() + 1];
	while (li.hasPrevious()) {
	    pages[li.previousIndex()] = li.previous();
	}
	return pages;
    }

    public ItemStack loadBook(Player player, String fname, String isSigned, Boolean pub) {
	// A number is resolved only if every character is a digit, because the loop stops at the first
	// non-digit. The length limit of under 10 keeps parseInt within int range. For example, "3"
	// with five listed files becomes the third name. A number out of range is used literally, as
	// "3.txt".
	for (int x = 0; x < fname.length(); x++) {
	    if (Character.isDigit(fname.charAt(x))) {
		if (x == fname.length() - 1 && Character.isDigit(fname.charAt(x))) {
		    if (loadList.get(player.getName()) != null) {
			if (fname.length() < 10 && Integer.parseInt(fname) > 0
				&& Integer.parseInt(fname) <= loadList.get(player.getName())
				.size()) {
			    fname = loadList.get(player.getName()).get(
				    Integer.parseInt(fname) - 1);
			}
		    }
		}
	    } else {
		break;
	    }
	}
	// ".txt" is added only when it appears nowhere in the name.
	if (!fname.contains(".txt")) {
	    fname = fname + ".txt";
	}
	String author = "";
	String title = "";
	// The name is split at the first separator. The title comes before it, and the author runs
	// from the next character up to the last four characters. For example, "My_Book,Ann.txt" gives
	// title "My Book" and author "Ann". Underscores in the author are left as they are.
	if (fname.contains(TsepA)) {
	    author = fname.substring(fname.indexOf(TsepA) + 1, fname.length() - 4);
	    title = fname.substring(0, fname.indexOf(TsepA));
	} else {
	    author = "Unknown";
	    title = fname.substring(0, fname.length() - 4);
	}
	title = fixName(title, true);
	List<String> rawPages = new ArrayList<String>();
	String nullcheck = "";
	File file;
	if (pub) {
	    file = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + fname);
	} else {
	    file = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash
		    + cleanString(player.getName()) + Slash + fname);
	}
	if (!file.isFile()) {
	    player.sendMessage(ChatColor.RED + "Incorrect file name!");
	    return null;
	}
	// With a "[Book]" header, each line becomes one page. Otherwise the text is treated as plain
	// text: each line is appended and pageFormat is run again, so short lines are merged and long
	// ones split. The loop ends on the null returned by readLine, which cleanList then removes.
	// Comparing "[Book]" against the first line, rather than the reverse, allows an empty file
	// whose first line is null.
	try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr)) {
	    rawPages.add(br.readLine());
	    if ("[Book]".equalsIgnoreCase(rawPages.get(0))) {
		rawPages.remove(0);
		nullcheck = br.readLine();
		while (nullcheck != null) {
		    rawPages.add(nullcheck);
		    nullcheck = br.readLine();
		}
	    } else {
		while (rawPages.get(rawPages.size() - 1) != null) {
		    rawPages = pageFormat(rawPages);
		    rawPages.add(br.readLine());
		}
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	    return null;
	}
	String[] pages = cleanList(rawPages);
	Book book;
	// Only "true" (in any case) selects 387; any other value builds the book with 386.
	if (isSigned.equalsIgnoreCase("true")) {
	    book = new Book(author, title, pages, 1, 387);
	} else {
	    book = new Book(author, title, pages, 1, 386);
	}
	return book.generateItemStack();
    }

    /**
     * Numbers are resolved as in loadBook. onCommand has already checked that the player's listing
     * is non-null and non-empty.
     */
    public void deleteBook(Player player, String fname, Boolean ispub) {
	for (int x = 0; x < fname.length(); x++) {
	    if (Character.isDigit(fname.charAt(x))) {
		if (x == fname.length() - 1 && Character.isDigit(fname.charAt(x))) {
		    if (loadList.containsKey(player.getName())) {
			if (fname.length() < 10 && Integer.parseInt(fname) > 0
				&& Integer.parseInt(fname) <= loadList.get(player.getName())
				.size()) {
			    fname = loadList.get(player.getName()).get(
				    Integer.parseInt(fname) - 1);
			}
		    }
		}
	    } else {
		break;
	    }
	}
	if (!fname.contains(".txt")) {
	    fname = fname + ".txt";
	}
	File file;
	if (ispub) {
	    file = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + fname);
	} else {
	    file = new File(this.getDataFolder().getAbsolutePath() + Slash + "Books" + Slash
		    + cleanString(player.getName()) + Slash + fname);
	}
	if (!file.isFile()) {
	    player.sendMessage(ChatColor.RED + "Incorrect file name!");
	    return;
	}
	try {
	    // The deletion is permanent, and a failure is reported only to the player.
	    Files.delete(file.toPath());
	} catch (Exception e) {
	    player.sendMessage(ChatColor.RED + "Deletion failed!");
	    return;
	}
	player.sendMessage(ChatColor.GREEN + "\"" + fname + "\" deleted successfully");
    }

    /**
     * The held book is rebuilt with the same author, title and pages, using 386, the value
     * loadBook uses for unsigned books.
     */
    public void unsign(Player player) {
	Book oldbook = new Book(player.getItemInHand());
	Book newbook = new Book(oldbook.getAuthor(), oldbook.getTitle(), oldbook.getPages(), 1, 386);
	player.setItemInHand(newbook.generateItemStack());
    }
}
