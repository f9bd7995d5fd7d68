package me.SelsaVo.bwb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BwB extends JavaPlugin{
	/**
	 * Slash comes from the system file separator; TsepA and dlimit are filled from the config in
	 * initDir.
	 */
	protected static String Ver, TsepA, Slash = System.getProperty("file.separator");
	protected static int dlimit;
	
	public BwB(){}
	
	public void onEnable() {
		Ver = getDescription().getVersion();
		//sanity check - we can't save or load if this doesn't work
		if(Slash != null){
			initDir();
		}else{
			getServer().getConsoleSender().sendMessage(ChatColor.RED + "BookswithoutBorders failed to initialize!");
			getServer().getConsoleSender().sendMessage(ChatColor.RED + "Shutting down...");
			getPluginLoader().disablePlugin(this);
		}
	}
	
	//in case the user doesn't create it when they first install the plugin
	public void initDir(){
		String path = getDataFolder().getAbsolutePath() + Slash + "Books" + Slash;
		File fTest = new File(path);
		
		//set options to default if they don't exist
		if(!getConfig().isSet("Version") && !getConfig().isSet("Options.Max_Number_of_Duplicates")){
			// Neither key is set, so this is treated as a fresh install and every default is
			// written.
			dlimit = 5;
			TsepA = ",";
			getConfig().set("Version", Ver);
			getConfig().set("Options.Max_Number_of_Duplicates", dlimit);
			getConfig().set("Options.Title-Author_Separator", TsepA);
			this.saveConfig();
		}if(!getConfig().isSet("Version") && getConfig().isSet("Options.Max_Number_of_Duplicates")){
			TsepA = ",";
			getConfig().set("Version", Ver);
			getConfig().set("Options.Title-Author_Separator", TsepA);
			this.saveConfig();
		}
		//get the options, whatever they are set to in the config
		dlimit = getConfig().getInt("Options.Max_Number_of_Duplicates");
		TsepA = getConfig().getString("Options.Title-Author_Separator");
		// Cleaning can leave the separator empty, e.g. "/" becomes "", which the length check
		// below then reverts.
		TsepA = cleanString(TsepA);
		//the separator must be exactly one character
		if(TsepA.length() != 1){
			// loadBook splits names at indexOf(separator)+1, so a longer separator would leak into
			// the author.
			this.getServer().getConsoleSender().sendMessage(ChatColor.RED + "Title-Author_Separator is set to an invalid value!");
			this.getServer().getConsoleSender().sendMessage(ChatColor.RED + "Reverting to default value of \",\"");
			TsepA = ",";
			getConfig().set("Options.Title-Author_Separator", TsepA);
			this.saveConfig();
		}
		
		if(!fTest.exists()){
			try {
				// mkdir creates only the last folder, so it fails when the plugin's data folder
				// itself is missing.
				if(!fTest.mkdir()){
					//if the directory can't be made, prevent the plugin from running damaged
					this.getServer().getConsoleSender().sendMessage(ChatColor.RED + "Saving failed! Aborting...");
					this.getPluginLoader().disablePlugin(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//bulk of the program is in the main command
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		//commands can't be used via the console
		if(sender instanceof Player == false){
			sender.sendMessage(ChatColor.RED + "Command must be issued by a player!");
			// Returning false makes Bukkit show the command's usage text.
			return false;
		} else if(sender.hasPermission("bookswithoutborders.use") == false){
			sender.sendMessage(ChatColor.RED + "You do not have permission to use that command!");
			return false;
		}else if(command.getName().equalsIgnoreCase("BooksWithoutBorders") || command.getName().equalsIgnoreCase("bwb"))
		{
			//print help if no parameters are given
			if(!(args.length > 0)){
				sender.sendMessage(ChatColor.YELLOW + "Use: /bwb [Command]");
				sender.sendMessage(ChatColor.YELLOW + "[] denote optional parameters");
				sender.sendMessage(ChatColor.YELLOW + "Commands:");
				sender.sendMessage(ChatColor.YELLOW + "Load [file name] [true/false]: " + ChatColor.GREEN + "Creates a book from the");
				sender.sendMessage(ChatColor.GREEN    + "specified file and gives it to the player");
				sender.sendMessage(ChatColor.GREEN    + "If no file is specified, a list of available files is returned");
				sender.sendMessage(ChatColor.GREEN    + "If true is specified the book will be signed, if false it will be");
				sender.sendMessage(ChatColor.GREEN    + "unsigned");
				sender.sendMessage(ChatColor.YELLOW + "Save [true/false]: " + ChatColor.GREEN + "Saves the book the player is");
				sender.sendMessage(ChatColor.GREEN    + "holding to a text file in this plugin's folder");
				sender.sendMessage(ChatColor.GREEN    + "If true is specified, a book of the same name by the same");
				sender.sendMessage(ChatColor.GREEN    + "author will be overwritten by the new book");
				sender.sendMessage(ChatColor.YELLOW + "Unsign: " + ChatColor.GREEN + "Unsigns the book the player is holding");
				return true;
			}else if(args[0].equalsIgnoreCase("save")){
				//never hurts to check
				if(((Player)sender).getItemInHand().getType() == Material.WRITTEN_BOOK || ((Player)sender).getItemInHand().getType() == Material.BOOK_AND_QUILL){
					if(args.length == 2){
						//save the book, and set the override duplicate parameter
						saveBook(((Player) sender), args[1]);
						return true;
					}else{
						//no override parameter? Assume it's false
						saveBook(((Player) sender), "false");
						return true;
					}
				}else{
					//use in hand item to identify the book we want saved
					sender.sendMessage(ChatColor.RED + "You must be holding a written book or book and quill to save it!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("load")){
				//must have space in inventory to add the book
				if(((Player) sender).getInventory().firstEmpty() != -1){
					// The free-slot check runs before listing too, so a full inventory cannot list
					// files either. Two, or four or more, arguments fall to the last branch and
					// load a signed book.
					if(args.length == 1){
						//no file specified, list files
						listFiles(((Player) sender));
						return true;
					}else if(args.length == 3){
						//specified file and signing preference, use user defined signature
						ItemStack newBook = loadBook(((Player) sender), cleanString(args[1]), args[2]);
						if(newBook != null){
							((Player) sender).getInventory().addItem(newBook);
							sender.sendMessage(ChatColor.GREEN + "Book created!");
							return true;
						}else{
							//null item means error occurred
							sender.sendMessage(ChatColor.RED + "Book failed to load!");
							return false;
						}
					}else{
						//no user specified signature, assume sign
						ItemStack newBook = loadBook(((Player) sender), cleanString(args[1]), "true");
						if(newBook != null){
							((Player) sender).getInventory().addItem(newBook);
							sender.sendMessage(ChatColor.GREEN + "Book created!");
							return true;
						}else{
							//null item means error occurred
							sender.sendMessage(ChatColor.RED + "Book failed to load!");
							return false;
						}
					}
				}else{
					//at least one free slot is needed
					sender.sendMessage(ChatColor.RED + "You must have space in your inventory to load books!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("unsign")){
				if(((Player) sender).getItemInHand().getType() == Material.WRITTEN_BOOK){
					unsign(((Player) sender));
					return true;
				}else{
					sender.sendMessage(ChatColor.RED + "You must be holding a written book to unsign it!");
					return false;
				}
			}
		}
		//unknown command or subcommand
		return false;
	}
	
	//takes input string and returns the same string without some illegal characters
	public String cleanString(String fname){
		//strip characters that aren't allowed or are unsafe in file names
		if(fname.contains("/"))
			fname = fname.replace("/", "");
		if(fname.contains("\\"))
			fname = fname.replace("\\", "");
		if(fname.contains("*"))
			fname = fname.replace("*", "");
		if(fname.contains(":"))
			fname = fname.replace(":", "");
		if(fname.contains("|"))
			fname = fname.replace("|", "");
		if(fname.contains("<"))
			fname = fname.replace("<", "");
		if(fname.contains(">"))
			fname = fname.replace(">", "");
		if(fname.contains("?"))
			fname = fname.replace("?", "");
		if(fname.contains("\""))
			fname = fname.replace("\"", "");
		return fname;
	}
	
	public void saveBook(Player player, String dupe){
		Book book = new Book(player.getItemInHand());
		String[] pages = book.getPages();
		String path = getDataFolder().getAbsolutePath() + Slash + "Books" + Slash;
		String fname = "";
		//name the file after the book
		if(book.getTitle().equalsIgnoreCase("")){
			// Untitled books are named after the saving player, so one player's untitled saves
			// share a base name.
			fname = "Untitled," + player.getName() + ".txt";
		}else{
			fname = book.getTitle() + TsepA + book.getAuthor() +  ".txt";
		}
		//strip as needed
		fname = cleanString(fname);
		//count existing duplicates
		int dupes = 0;
		File file = new File(path);
		if(file.listFiles().length > 0){
			File[] fl = file.listFiles();
			//it's not infinite!
			for(int x=0; x<fl.length; x++){
				// Counts how many of fname, (1)fname, (2)fname and so on exist, ignoring case. The
				// scan restarts after each match because listFiles gives no order. E.g. with X.txt
				// and (1)X.txt present, dupes ends at 2.
				if(dupes == 0){
					if(fl[x].getName().equalsIgnoreCase(fname)){
						dupes ++;
						//reset to 0 and check from the beginning again
						x = -1;
					}
				}else{
					if(fl[x].getName().equalsIgnoreCase("(" + dupes + ")" +fname)){
						dupes ++;
						//reset to 0 and check from the beginning again
						x = -1;
					}
				}
			}
		}
		// An untitled duplicate saved with "false" gets the next free prefix, e.g. dupes 2 gives
		// "(2)" in front of the name. With any other dupe value fname stays unchanged and the
		// existing file is written over.
		if(dupes > 0){
			//don't overwrite a titled book unless the user asked for it
			if(!book.getTitle().equalsIgnoreCase("") && dupe.equalsIgnoreCase("false")){
				player.sendMessage(ChatColor.RED + "Book is already saved!");
				player.sendMessage(ChatColor.RED + "Use " + ChatColor.YELLOW + "/bwb Save true " + ChatColor.RED + "to overwrite!");
				return;
			}else if(dupes > dlimit && dupe.equalsIgnoreCase("false")){
				//too many duplicates!
				player.sendMessage(ChatColor.RED + "Maximum amount of " + fname + " duplicates reached!");
				player.sendMessage(ChatColor.RED + "Use " + ChatColor.YELLOW + "/bwb Save true " + ChatColor.RED + "to overwrite!");
				return;
			}else if(book.getTitle().equalsIgnoreCase("") && dupe.equalsIgnoreCase("false")){
				//save untitled duplicates as (#)fname in incrementing order
				fname = "(" + dupes + ")" +fname; 
			}
		}
		
		try {
			// FileWriter replaces any existing file; each page becomes one line.
			FileWriter fw = new FileWriter(path + fname);	
			PrintWriter pw = new PrintWriter(fw);
			for(int x=0; x<pages.length; x++){
				pw.println(pages[x]);
			}
			pw.close();
			player.sendMessage(ChatColor.GREEN + "Book Saved as " + fname);
		} catch (IOException e) {
			e.printStackTrace();
			player.sendMessage(ChatColor.RED + "Saving Failed! If this continues to happen, consult server admin!");
		}	
	}
	
	public void listFiles(Player player){
		File file = new File(getDataFolder().getAbsolutePath() + Slash + "Books" + Slash);
		File[] fl = file.listFiles();
		
		if(fl.length == 0){
			player.sendMessage(ChatColor.RED + "No books have been saved!");
		}else{
			player.sendMessage(ChatColor.GREEN + "Available Books:");
			// Dropping the last four characters assumes a ".txt" ending, so a listed name can be
			// passed straight to load, which appends it back.
			for(int x=0; x<fl.length; x++){
				//strip the file extension
				player.sendMessage(ChatColor.GRAY + fl[x].getName().substring(0, fl[x].getName().length()-4));
			}
		}
		
	}
	
	public ItemStack loadBook(Player player, String fname, String isSigned){
		fname = fname + ".txt";
		String author = "", title = "";
		
		//if the title-author separator is found, extract data
		if(fname.contains(TsepA)){
			// The title is everything before the first separator and the author is the rest up to
			// ".txt". E.g. "Tales,Someone.txt" gives title "Tales" and author "Someone".
			author = fname.substring(fname.indexOf(TsepA)+1, fname.length() - 4);
			title = fname.substring(0, fname.indexOf(TsepA));
		}else{
			//no separator, so the author is unknown
			author = "Unknown";
			title = fname.substring(0, fname.length() - 4);
		}
		
		String all = "";
		String nullcheck = "";
		int pnum = 0;
		// PLUGINS\BWB\BOOKS\fname
		File file = new File(getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + fname);
		if(!file.isFile()){
			//book does not exist
			player.sendMessage(ChatColor.RED + "Incorrect file name!");
			return null;
		}
		
		try {
			FileReader fr = new FileReader(getDataFolder().getAbsolutePath() + Slash + "Books" + Slash + fname);	
			
			BufferedReader br = new BufferedReader(fr);
			//read all the lines in the file into one long string
			while(nullcheck != null){
				// Lines are joined with no line break. The final null read is appended as the text
				// "null", which is cut off after the loop, so an empty file yields one empty page.
				nullcheck = br.readLine();
				all = all + nullcheck;
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		//get rid of the "null" appended at the end
		all = all.substring(0, all.length()-4);
		//chop up into pages of 256 characters
		String[] pages;
		// Pages hold at most 256 characters. E.g. 600 characters give 2 full pages plus one for
		// the remaining 88, so pnum is 3.
		if(all.length() > 256){
			//if this isn't a perfectly divisible book, add a page for the odd characters
			if((all.length()%256)>0)
				pnum = all.length()/256 + 1;
			else
				pnum = all.length()/256;
			pages = new String[pnum];
			for(int x=0; x<pnum; x++){
				// When the length divides exactly, the last page is a full 256 characters, so it
				// takes the else branch and leaves all empty.
				if(x == pnum-1 && all.length() < 256){
					pages[x] = all;
				}else{
					pages[x] = all.substring(0, 256);
					//remove the page substring
					all = all.substring(256);
				}
			}
		}else{
			pages = new String[1];
			pages[0] = all;
		}
		//player wants signed book
		Book book;
		// Only "true", in any case, selects type 387; any other value gives 386.
		if(isSigned.equalsIgnoreCase("true")){
			book = new Book(author, title, pages, 1, 387);
		}else{
			//anything other than "true" means unsigned
			book = new Book(author, title, pages, 1, 386);
		}
		return book.generateItemStack();
	}
	
	public void unsign(Player player){
		Book oldbook = new Book(player.getItemInHand());
		// The copy keeps the pages, and its amount is fixed at 1, so a held stack becomes a single
		// book.
		Book newbook = new Book(oldbook.getAuthor(), oldbook.getTitle(), oldbook.getPages(), 1, 386);
		player.setItemInHand(newbook.generateItemStack());
	}
}
