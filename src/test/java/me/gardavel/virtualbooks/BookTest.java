/*
 * Drives the plugin through the server harness. Each test starts in an empty folder, types console
 * and player lines, and compares only the output those lines added. The tests cover the default
 * books, book-command permission and printing, page parts and click callbacks, placeholder filling
 * after a restart with PlaceholderAPI, and the reflective book openers on this server version.
 */
package me.gardavel.virtualbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.gardavel.virtualbooks.BookManager.BookUtilv1_8_23;
import me.gardavel.virtualbooks.BookManager.BookUtilvAll_Others;
import me.gardavel.virtualbooks.BookManager.BookUtilvReflect;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Enabling, book commands, their pages and click callbacks, PlaceholderAPI and server versions.
 */
class BookTest extends ServerHarness
{
	/**
	 * Printout of the default Thanks book opened by a player; the & codes of its file are already
	 * section-sign colours here. Other tests reuse it, swapping the reader or "reads" for "is
	 * given".
	 */
	static final String THANKS = "Alex reads the book \"ThanksBook\" by ExampleAuthor\n  page 1: {\"extra\":[{\"text\":\"\"},"
			+ "{\"text\":\"\u00A72Thanks for \u00A72downloading the plugin\\n \\n\u00A7cMade with love by\\n\u00A7c -ExampleAuthor \\u003c3\\n\"}],\"text\":\"\"}";

	@Test
	void enableCreatesTheDefaultBooksAndASecondStartKeepsThoseThere() throws Exception
	{
		for (String book : new String[] { "Thanks.yml", "join.yml", "firstjoin.yml", "jsonexample.yml" })
		{
			assertTrue(file("Books/" + book).isFile(), book);
		}
		assertTrue(read("config.yml").contains("on-first-join-book: firstjoin.yml"));
		assertEquals("[to console] \u00A76[VirtualBooks]\u00A7a Configuration Reloaded!\n", run("console vb reload"));
		// Empty output from the console shows the label is found; the console gets no book and no
		// refusal.
		assertEquals("", run("console thanks"), "the book command is registered");

		assertTrue(file("Books/join.yml").delete());
		write("Books/Thanks.yml", read("Books/Thanks.yml").replace("ThanksBook", "Kept"));
		// Same folder, fresh server: a deleted default is not written again, and an edited one
		// keeps its new title.
		start(false);
		assertFalse(file("Books/join.yml").exists());
		assertTrue(run("op Alex", "Alex /thanks").contains("Alex reads the book \"Kept\""));
	}

	@Test
	void bookCommandOpensTheBookWithItsColours()
	{
		assertTrue(run("perm Alex thanks.perm", "Alex /thanks").endsWith(THANKS + "\n"));
	}

	@Test
	void bookCommandWithoutItsPermissionIsRefused()
	{
		assertEquals("[INFO] Bob issued server command: /thanks\n[to Bob] " + NO_PERMISSION + "\n", run("Bob /thanks"));
	}

	@Test
	void bookCommandWithMoreWordsIsNotTaken()
	{
		// A word after the label is not taken: only the server's log line appears, with no book
		// and no refusal.
		assertEquals("[INFO] Alex issued server command: /thanks now\n", run("op Alex", "Alex /thanks now"));
	}

	@Test
	void aliasOpensABookWithoutPermissionForAll() throws Exception
	{
		write("Books/open.yml", "command: open\ncommand_aliases: [free]\nTitle: Open\nAuthor: Me\npages:\n  1: [Hi]\n");
		run("console vb reload");
		// The upper-case alias still matches, since labels are looked up in lower case. A book
		// without a permission key opens for a player given no permission.
		assertTrue(run("Bob /FREE").contains("Bob reads the book \"Open\" by Me\n"));
	}

	@Test
	void aBookWithoutACommandIsReloadedAndOpensByItsAlias() throws Exception
	{
		for (File book : file("Books").listFiles())
		{
			assertTrue(book.delete());
		}
		write("Books/notes.yml", "command_aliases: [notes]\nTitle: Notes\nAuthor: Me\npages:\n  1: [Hi]\n");
		assertEquals("[to console] \u00A76[VirtualBooks]\u00A7a Configuration Reloaded!\n", run("console vb reload"));
		assertTrue(run("Bob /notes").contains("Bob reads the book \"Notes\" by Me\n"));
	}

	@Test
	void pagesFollowTheFileAndOnlyWordsWithATextSectionBecomeParts() throws Exception
	{
		// Page key 2 comes first in the file and is printed as page 1. Only {link} has a section
		// with TEXT, so only it becomes a part with hover and page-change click; {other} and {a b}
		// stay as text.
		write("Books/pages.yml", "command: pages\nTitle: '&aT'\nAuthor: Me\npages:\n  2:\n  - 'Go {link}, {other}.'\n  1:\n  - 'Last {a b}'\n"
				+ "link:\n  TEXT: '&9[LINK]'\n  HOVER_TEXT: Hover\n  CLICK_EVENT:\n    CHANGE_PAGE: '2'\n");
		run("console vb reload");
		assertTrue(run("Bob /pages").endsWith("Bob reads the book \"\u00A7aT\" by Me\n"
				+ "  page 1: {\"extra\":[{\"text\":\"\"},{\"text\":\"Go \"},{\"clickEvent\":{\"action\":\"change_page\",\"value\":\"2\"},"
				+ "\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"text\":\"Hover\"}]},\"text\":\"\u00A79[LINK]\"},"
				+ "{\"text\":\", {other}.\\n\"}],\"text\":\"\"}\n"
				+ "  page 2: {\"extra\":[{\"text\":\"\"},{\"text\":\"Last {a b}\\n\"}],\"text\":\"\"}\n"));
	}

	@Test
	void clickingAMessagePartSendsItsMessageAndLogsNoCallback()
	{
		String book = run("perm Alex jsonexample.perm", "Alex /jsonexample");
		assertTrue(book.contains("\"text\":\"\u00A72[TPS]\""));
		// Running the first callback command as the player prints only the part's message. No
		// issued-command line appears, since the filter and the cancelled preprocess keep it out.
		assertEquals("[to Alex] https://spigotmc.org\n", run("Alex " + callback(book)));
	}

	@Test
	void clickingAConsolePartRunsItsCommandForTheClickingPlayer() throws Exception
	{
		start(true);
		write("Books/gift.yml", "command: gift\nTitle: Gift\nAuthor: Me\npages:\n  1: ['{here}']\n"
				+ "here:\n  TEXT: Here\n  CLICK_EVENT:\n    RUN_COMMAND_AS_CONSOLE: vb give Thanks.yml %player_name%\n");
		String book = run("join Bob", "console vb reload", "Bob /gift");
		// The console command runs with %player_name% filled by the clicker, so that player is
		// given the Thanks book.
		assertEquals(THANKS.replace("Alex reads", "Bob is given") + "\n[to console] \u00A7aBook given successfully!\n",
				run("Bob " + callback(book)));
	}

	@Test
	void placeholdersAreFilledOnlyWithPlaceholderApiLoaded() throws Exception
	{
		write("Books/papi.yml", "command: papi\nTitle: '%player_name%'\nAuthor: Me\npages:\n  1: ['%server_online% %other%']\n");
		run("console vb reload");
		assertTrue(run("Bob /papi").contains("\"%player_name%\" by Me\n  page 1: {\"extra\":[{\"text\":\"\"},{\"text\":\"%server_online% %other%\\n\"}]"));
		start(true);
		// After the restart no one has joined, so %server_online% gives 0; the unknown %other%
		// stays as it is.
		assertTrue(run("Bob /papi").contains("\"Bob\" by Me\n  page 1: {\"extra\":[{\"text\":\"\"},{\"text\":\"0 %other%\\n\"}]"));
	}

	@Test
	void theServerVersionPicksTheBookOpenerAndOlderOnesFailHere()
	{
		assertTrue(started.contains("[INFO] [VirtualBooks] Your server is running version v1_17_R1\n"));
		Player alex = new Player((CraftServer) Bukkit.getServer(), "Alex");
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		// Each opener returns false only from its ReflectiveOperationException catch, so these
		// show that their lookups of v1_17_R1 server classes fail here.
		assertFalse(new BookUtilvReflect().openBook(book, alex));
		assertFalse(new BookUtilvAll_Others().openBook(book, alex));
		assertFalse(new BookUtilv1_8_23().openBook(book, alex));
	}
}
