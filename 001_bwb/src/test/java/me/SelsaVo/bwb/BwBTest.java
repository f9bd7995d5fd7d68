/*
 * Each test builds a fresh ConsoleServer over a temporary folder, which enables the plugin at
 * once. It then types lines and checks the printed replies and the files left under
 * plugins/BooksWithoutBorders. start passes the player name and permissions on. type clears the
 * captured output first, so each call returns only its own lines' replies.
 */
package me.SelsaVo.bwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Part 001 as the stand-in server loads it from plugin.yml, driven by typed lines
public class BwBTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    /**
     * The buffer is still empty here, so the result is only what enabling printed. With no
     * arguments the player is named Player and holds every permission.
     */
    private String start(String... args) throws Exception {
	server = new ConsoleServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"), args);
	return out.toString("UTF-8");
    }

    private String type(String... lines) throws Exception {
	out.reset();
	for (String line : lines) {
	    server.dispatch(line);
	}
	return out.toString("UTF-8");
    }

    private File file(String name) {
	return new File(folder.getRoot(), "plugins/BooksWithoutBorders/" + name);
    }

    private String read(String name) throws Exception {
	return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
    }

    @Test
    public void enableWritesDefaultsAndBooksFolder() throws Exception {
	start();
	String config = read("config.yml");
	assertTrue(config.contains("Version: '1.0'"));
	assertTrue(config.contains("Max_Number_of_Duplicates: 5"));
	assertTrue(config.contains("Title-Author_Separator: ','"));
	assertTrue(file("Books").isDirectory());
    }

    @Test
    public void helpByNameAndAlias() throws Exception {
	start();
	assertTrue(type("/bwb").contains("Use: /bwb [Command]"));
	assertTrue(type("/bookswithoutborders").contains("Unsign: "));
    }

    @Test
    public void saveWritesAPageALine() throws Exception {
	start();
	// quill puts a book and quill in hand, each write adds a page, and sign makes a written book
	// titled Tale by the player. The file name is therefore title, the ',' separator, then author.
	assertTrue(type("quill", "write Hello there", "write Second page", "sign Tale", "/bwb save")
		.contains("Book Saved as Tale,Player.txt"));
	// Each page is one line of the file. Carriage returns are dropped so the check holds with
	// either line ending.
	assertEquals("Hello there\nSecond page\n", read("Books/Tale,Player.txt").replace("\r", ""));
    }

    @Test
    public void loadListsSavedBooks() throws Exception {
	start();
	assertTrue(type("/bwb load").contains("No books have been saved!"));
	type("quill", "write Hi", "sign Tale", "/bwb save");
	// Each listed name follows the text of the stub's ChatColor.GRAY and ends its line.
	assertTrue(type("/bwb load").contains("Available Books:\n\u00A77Tale,Player\n"));
    }

    @Test
    public void loadCutsPagesAndSignsAsAsked() throws Exception {
	start();
	// Two lines of 150 give 300 characters, which come back as pages of 256 and 44 (300 - 256). So
	// the lines join without a break and are cut every 256.
	Files.write(file("Books/Long,Someone.txt").toPath(), Arrays.asList("x".repeat(150), "x".repeat(150)));
	assertTrue(type("/bwb load Long,Someone").contains("Book created!"));
	String book = type("hand");
	assertTrue(book.startsWith("WRITTEN_BOOK \"Long\" by Someone\npage 1: " + "x".repeat(256) + "\n"));
	assertTrue(book.endsWith("page 2: " + "x".repeat(44) + "\n"));
	// With false the copy loads unsigned and lands in slot 1 with an empty title, since slot 0
	// still holds the first copy.
	type("/bwb load Long,Someone false");
	assertEquals("0: WRITTEN_BOOK \"Long\"\n1: BOOK_AND_QUILL \"\"\n", type("inventory"));
	assertTrue(type("/bwb load Missing").contains("Incorrect file name!"));
    }

    @Test
    public void unsignKeepsPages() throws Exception {
	start();
	type("quill", "write One", "write Two", "sign Tale", "/bwb unsign");
	assertEquals("BOOK_AND_QUILL \"\" by \npage 1: One\npage 2: Two\n", type("hand"));
    }

    @Test
    public void savingDuplicates() throws Exception {
	start();
	assertTrue(type("/bwb save").contains("You must be holding a written book or book and quill to save it!"));
	type("quill", "write Hi", "sign Tale", "/bwb save");
	assertTrue(type("/bwb save").contains("Book is already saved!"));
	// The file now differs from the book, yet save true overwrites it with the page text.
	Files.write(file("Books/Tale,Player.txt").toPath(), "changed".getBytes());
	type("/bwb save true");
	assertEquals("Hi", read("Books/Tale,Player.txt").trim());
	// An untitled draft saves as Untitled,Player. Six saves end with (5)Untitled,Player.txt
	// present, and a seventh is refused at the configured maximum of 5.
	type("quill", "write Draft");
	for (int x = 0; x < 6; x++) {
	    type("/bwb save");
	}
	assertTrue(file("Books/(5)Untitled,Player.txt").isFile());
	assertTrue(type("/bwb save").contains("Maximum amount of Untitled,Player.txt duplicates reached!"));
	assertFalse(file("Books/(6)Untitled,Player.txt").exists());
    }

    @Test
    public void invalidSeparatorIsSetBack() throws Exception {
	// file("") is the data folder, made so this config is in place when start enables the plugin.
	file("").mkdirs();
	Files.write(file("config.yml").toPath(),
		"Version: '1.0'\nOptions:\n  Max_Number_of_Duplicates: 5\n  Title-Author_Separator: ab\n".getBytes());
	assertTrue(start().contains("Title-Author_Separator is set to an invalid value!"));
	assertTrue(read("config.yml").contains("Title-Author_Separator: ','"));
    }

    @Test
    public void refusedSenders() throws Exception {
	start("Guest", "some.other.permission");
	// Without a leading slash the line is sent by the console, which this command refuses.
	assertTrue(type("bwb").contains("Command must be issued by a player!"));
	assertTrue(type("/bwb").contains("You do not have permission to use that command!"));
    }

    @Test
    public void loadNeedsAFreeSlot() throws Exception {
	start();
	// Taking a quill into each of the 36 held slots fills the inventory.
	for (int slot = 0; slot < 36; slot++) {
	    type("hold " + slot, "quill");
	}
	assertTrue(type("/bwb load").contains("You must have space in your inventory to load books!"));
    }

    @Test
    public void disabledWhenBooksCannotBeMade() throws Exception {
	// A plain file named plugins blocks the data folder, so enabling fails, the plugin ends up
	// disabled, and the server answers later commands itself.
	new File(folder.getRoot(), "plugins").createNewFile();
	assertTrue(start().contains("Saving failed! Aborting..."));
	assertTrue(type("/bwb").contains("is disabled"));
    }
}
