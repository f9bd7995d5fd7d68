/*
 * Each test builds a ConsoleServer over a temporary folder under a player name of its own. It
 * types lines and checks replies, the book in hand, and files under
 * plugins/BooksWithoutBorders/Books. start returns nothing here. tale writes and signs the
 * two-page book My Tale, and TALE is how hand prints that book, given its author.
 */
package me.SelsaVo.bwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

// Part 002 as the stand-in server loads it from plugin.yml, driven by typed lines; each test has its own player,
// as the plugin keeps each player's last list
public class BwBTest {
    private static final String TALE = "WRITTEN_BOOK \"My Tale\" by %s\npage 1: Hello there\npage 2: Second page\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    private void start(String... args) throws Exception {
	server = new ConsoleServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"), args);
    }

    private String type(String... lines) throws Exception {
	out.reset();
	for (String line : lines) {
	    server.dispatch(line);
	}
	return out.toString("UTF-8");
    }

    private File file(String name) {
	return new File(folder.getRoot(), "plugins/BooksWithoutBorders/Books/" + name);
    }

    private String tale() throws Exception {
	return type("quill", "write Hello there", "write Second page", "sign My Tale");
    }

    @Test
    public void enableMakesBothFolders() throws Exception {
	start();
	assertTrue(file("Encrypted").isDirectory());
	// The path climbs from Books back to the data folder.
	assertTrue(new String(Files.readAllBytes(file("../config.yml").toPath())).contains("Version: '2.0'"));
    }

    @Test
    public void helpFollowsPermissions() throws Exception {
	// With only the use permission, help leaves out the public and cipher commands. Typing one of
	// them gets the same reply as an unknown word such as fly.
	start("Reader", "bookswithoutborders.use");
	String help = type("/bwb");
	assertTrue(help.contains("Load [file name or number]"));
	assertFalse(help.contains("loadPublic") || help.contains("Encrypt"));
	assertTrue(type("/bwb loadPublic").contains("Command not recognized!"));
	assertTrue(type("/bwb unsign").contains("Command not recognized!"));
	assertTrue(type("/bwb fly").contains("Command not recognized!"));
	assertTrue(type("bwb").contains("Command must be issued by a player!"));
    }

    @Test
    public void saveAndLoadKeepPrivateAndPublicApart() throws Exception {
	start("Saver");
	// No list has been shown yet, so neither a bare load nor a number finds a book.
	assertTrue(type("/bwb load", "/bwb load 1").contains("Incorrect file name!"));
	tale();
	type("/bwb save");
	// A private save goes in the player's own folder, the title's space becomes '_', and the file
	// starts with a [Book] line followed by one line per page.
	assertEquals(Arrays.asList("[Book]", "Hello there", "Second page"),
		Files.readAllLines(file("Saver/My_Tale,Saver.txt").toPath()));
	assertFalse(file("My_Tale,Saver.txt").exists());
	// A private book is neither listed nor loadable through the public commands.
	assertFalse(type("/bwb loadPublic").contains("My_Tale"));
	assertTrue(type("/bwb loadPublic My_Tale,Saver").contains("Incorrect file name!"));
	assertTrue(type("/bwb load").contains("[1] My_Tale,Saver"));
	// The number picks from the list printed just before. The copy lands in slot 1 because slot 0
	// still holds the tale.
	type("/bwb load 1", "hold 1");
	assertEquals(String.format(TALE, "Saver"), type("hand"));
	type("/bwb savePublic");
	assertTrue(file("My_Tale,Saver.txt").isFile());
	assertTrue(type("/bwb loadPublic My_Tale,Saver false").contains("Book created!"));
    }

    @Test
    public void plainTextIsPaged() throws Exception {
	start("Reader");
	file("Reader").mkdir();
	// A file without the [Book] line is read as plain text: 120 five-character words, then end.
	Files.write(file("Reader/Notes.txt").toPath(), Arrays.asList("abcd ".repeat(120), "end"));
	type("/bwb load Notes");
	// Pages break between words: 51 words fill 255 characters, and a 52nd would make 260, over
	// 256. Full pages lose their trailing space; the last page keeps its 18 words and the line
	// breaks.
	String page = "abcd ".repeat(51).trim();
	assertEquals("WRITTEN_BOOK \"Notes\" by Unknown\npage 1: " + page + "\npage 2: " + page + "\npage 3: "
		+ "abcd ".repeat(18) + "\nend\n\n", type("hand"));
    }

    @Test
    public void deleteByNameOrNumber() throws Exception {
	start("Deleter");
	// Deleting by number needs a list printed first.
	assertTrue(type("/bwb delete 1").contains("You must first use /bwb delete"));
	tale();
	type("/bwb save", "/bwb savePublic");
	assertTrue(type("/bwb delete").contains("[1] My_Tale,Deleter"));
	assertTrue(type("/bwb delete 1").contains("deleted successfully"));
	assertFalse(file("Deleter/My_Tale,Deleter.txt").exists());
	// The bare deletePublic prints the public list; the second line deletes by name.
	type("/bwb deletePublic", "/bwb deletePublic My_Tale,Deleter");
	assertFalse(file("My_Tale,Deleter.txt").exists());
    }

    @Test
    public void unsignKeepsPages() throws Exception {
	start();
	tale();
	type("/bwb unsign");
	assertEquals("BOOK_AND_QUILL \"\" by \npage 1: Hello there\npage 2: Second page\n", type("hand"));
    }

    @Test
    public void encryptAndDecrypt() throws Exception {
	start();
	assertTrue(type("/bwb encrypt key").contains("You must be holding a written book to encrypt it!"));
	tale();
	assertTrue(type("/bwb encrypt").contains("You must specify a key to encrypt a book!"));
	assertTrue(type("/bwb encrypt key dna more").contains("Too many command options specified!"));
	assertTrue(type("/bwb encrypt secret").contains("Book encrypted!"));
	// While encrypted, the book also has a file under Encrypted whose name starts with a bracketed
	// number; decrypting with the right key removes it.
	assertTrue(file("Encrypted/[124]My_Tale,Player.txt").isFile());
	String ciphered = type("hand");
	// The two 11-character pages come back as one page of 23 characters (11 + 1 + 11); the final
	// character of the output is println's line end.
	assertEquals("WRITTEN_BOOK \"My Tale\" by Player\npage 1: ".length() + 23, ciphered.length() - 1);
	assertFalse(ciphered.contains("Hello"));
	assertTrue(type("/bwb decrypt wrong").contains("Incorrect decryption key!"));
	type("/bwb decrypt secret");
	assertEquals(String.format(TALE, "Player"), type("hand"));
	assertFalse(file("Encrypted/[124]My_Tale,Player.txt").exists());
	type("/bwb encrypt other");
	assertNotEquals(ciphered, type("hand"));
	type("/bwb decrypt other", "/bwb encrypt secret dna");
	// The dna option writes eight bases per character, so each 11-character page becomes 88 bases,
	// one strand per line on a single page.
	assertTrue(type("hand").matches("WRITTEN_BOOK \"My Tale\" by Player\npage 1: [ACGT]{88}\n[ACGT]{88}\n\n"));
	type("/bwb decrypt secret");
	assertEquals(String.format(TALE, "Player"), type("hand"));
    }
}
