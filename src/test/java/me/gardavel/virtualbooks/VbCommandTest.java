/*
 * Checks each /vb subcommand through the server harness: help filtered by permission, refusals,
 * reload, listing, announcing to all online players, opening and giving to oneself or another
 * player, creating a book file from the held book, and tab completion of subcommands and book file
 * names.
 */
package me.gardavel.virtualbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The /vb subcommands and their tab completion.
 */
class VbCommandTest extends ServerHarness
{
	/**
	 * Reply when a book file name matches no book.
	 */
	static final String NOT_FOUND = "\u00A7cBook not found! Please use \u00A76/vb list \u00A7cfor the list of books!";

	@Test
	void helpShowsEverySubcommandToAnOperator()
	{
		String help = run("op Alex", "Alex /vb help");
		for (String sub : new String[] { "help", "reload", "list", "announce [<text>]", "announcebook", "open", "give", "create" })
		{
			assertTrue(help.contains("[to Alex] \u00A76/vb " + sub + " "), sub);
		}
		// Bare /vb prints the same help as /vb help, apart from the logged command.
		assertEquals(help.replaceFirst("/vb help", "/vb"), run("Alex /vb"));
	}

	@Test
	void helpShowsOnlyThePermittedSubcommands()
	{
		String help = run("perm Bob virtualbooks.command.help", "perm Bob virtualbooks.command.list", "Bob /vb");
		assertTrue(help.contains("/vb list "));
		assertFalse(help.contains("/vb reload "));
	}

	@Test
	void eachSubcommandIsRefusedWithoutItsPermission()
	{
		for (String sub : new String[] { "", " help", " reload", " list", " announce", " announcebook", " open", " give", " create" })
		{
			// Bare /vb is refused too: each subcommand, help included, needs its own permission.
			assertEquals("[INFO] Bob issued server command: /vb" + sub + "\n[to Bob] " + NO_PERMISSION + "\n", run("Bob /vb" + sub));
		}
	}

	@Test
	void reloadReadsNewBooksAndTheConfig() throws Exception
	{
		write("Books/new.yml", "command: newbook\nTitle: New\nAuthor: Me\npages:\n  1: [Hi]\n");
		write("config.yml", read("config.yml").replace("You do not have", "No"));
		assertTrue(run("op Alex", "Alex /vb reload").endsWith("[to Alex] \u00A76[VirtualBooks]\u00A7a Configuration Reloaded!\n"));
		assertTrue(run("Bob /newbook").contains("Bob reads the book \"New\""));
		// The reloaded config's edited message is what the refusal now says.
		assertTrue(run("Bob /thanks").endsWith("[to Bob] \u00A7cNo permission to do that!\n"));
	}

	@Test
	void listNamesEachBookWithItsCommand()
	{
		String list = run("console vb list");
		for (String book : new String[] { "THANKS\u00A77 - /thanks", "JOIN\u00A77 - /joinbook", "FIRSTJOIN\u00A77 - /firstjoinbook", "JSONEXAMPLE\u00A77 - /jsonexample" })
		{
			assertTrue(list.contains("[to console] \u00A76*\u00A7a " + book + "\n"), book);
		}
	}

	@Test
	void announceShowsTheBookInHandOrTheTextToEveryone()
	{
		// The held book is given as title|author|pages, with an escaped newline inside a page as a
		// line break.
		run("join Alex", "join Bob", "op Alex", "hold Alex Title|Author|&cOne\\nline|Two");
		String announced = run("Alex /vb announce");
		for (String player : new String[] { "Alex", "Bob" })
		{
			// A book in hand is shown to every online player with an empty title and author and
			// its own pages.
			assertTrue(announced.contains(player + " reads the book \"\" by \n  page 1: {\"color\":\"red\",\"text\":\"One\\nline\"}\n  page 2: {\"text\":\"Two\"}\n"), announced);
		}
		// Console text becomes one page, with & codes turned into colour.
		assertTrue(run("console vb announce Hi &cyou").contains("Bob reads the book \"\" by \n  page 1: {\"extra\":[{\"text\":\"Hi \"},{\"color\":\"red\",\"text\":\"you\"}],\"text\":\"\"}\n"));
	}

	@Test
	void announceWithoutABookInHandOrWithoutTextFromTheConsoleShowsItsUsage()
	{
		assertTrue(run("op Alex", "Alex /vb announce").endsWith("[to Alex] \u00A7cPlease hold a signed book in hand or type in the message you want to announce!\n"));
		// From the console, no text gives a usage line of its own.
		assertEquals("[to console] Please type in a message that you would like to annnounce!\n", run("console vb announce"));
	}

	@Test
	void announcebookShowsTheBookToEveryoneOrIsNotFound()
	{
		run("join Alex", "join Bob");
		String announced = run("console vb announcebook Thanks.yml");
		assertTrue(announced.contains(BookTest.THANKS) && announced.contains("Bob reads the book \"ThanksBook\""), announced);
		assertEquals("[to console] " + NOT_FOUND + "\n", run("console vb announcebook Nope.yml"));
	}

	@Test
	void openShowsTheBookToOneselfOrAnOnlinePlayer()
	{
		// The lower-case file name still opens Thanks.yml.
		assertTrue(run("op Alex", "Alex /vb open thanks.yml").endsWith(BookTest.THANKS + "\n"));
		run("join Bob");
		// Opening for another player sends the sender a success line after that player's book.
		assertTrue(run("Alex /vb open Thanks.yml Bob").endsWith("\n[to Alex] \u00A7aBook opened successfully!\n"));
	}

	@Test
	void openOfAnUnknownBookOrForAPlayerWhoIsNotOnline()
	{
		assertTrue(run("op Alex", "Alex /vb open Nope.yml").endsWith(NOT_FOUND + "\n"));
		assertEquals("[to console] \u00A7cPlayer not found!\n", run("console vb open Thanks.yml Carl"));
	}

	@Test
	void giveGivesTheBookToOneselfOrAnOnlinePlayer()
	{
		assertTrue(run("op Alex", "Alex /vb give Thanks.yml").endsWith(BookTest.THANKS.replace("reads", "is given") + "\n"));
		run("join Bob");
		assertTrue(run("console vb give Thanks.yml Bob").endsWith(BookTest.THANKS.replace("Alex reads", "Bob is given")
				+ "\n[to console] \u00A7aBook given successfully!\n"));
		// After quitting, the player is no longer found.
		assertEquals("[to console] \u00A7cPlayer not found!\n", run("quit Bob", "console vb give Thanks.yml Bob"));
	}

	@Test
	void createWritesTheBookInHandAndItsCommandOpensIt() throws Exception
	{
		run("op Alex", "hold Alex My|Me|&cHi\\n|Two");
		assertTrue(run("Alex /vb create my.yml mine my.perm").endsWith("[to Alex] \u00A76[VirtualBooks]\u00A7a Book has been created successfully!\n"
				+ "[to Alex] \u00A76[VirtualBooks]\u00A7a Configuration Reloaded!\n"));
		// Page keys are written as quoted strings, and the newline at the end of a page becomes a
		// second, empty line in that page's list.
		assertEquals("command: mine\npermission: my.perm\nTitle: My\nAuthor: Me\npages:\n  '1':\n  - '&cHi'\n  - ''\n  '2':\n  - Two\n", read("Books/my.yml"));
		assertTrue(run("Alex /mine").contains("Alex reads the book \"My\" by Me\n"));
	}

	@Test
	void createRulesForWordsPermissionAndName() throws Exception
	{
		run("op Alex", "hold Alex My|Me|Hi");
		String usage = "[to Alex] \u00A7cWrong usage! Please do /vb create <bookName> <command> [<permission>/none]\n";
		assertTrue(run("Alex /vb create").endsWith(usage));
		// Two words are too few: a permission or none is required.
		assertTrue(run("Alex /vb create my mine").endsWith(usage));
		// none in any case leaves the permission key out, so anyone may open the book.
		run("Alex /vb create my mine NONE");
		assertFalse(read("Books/my.yml").contains("permission"));
		assertTrue(run("Bob /mine").contains("Bob reads the book \"My\""));
		// A name leading out of the Books folder is refused and nothing is written.
		assertTrue(run("Alex /vb create ../outside out none").endsWith("[to Alex] \u00A7cInvalid book name!\n"));
		assertFalse(file("outside.yml").exists());
	}

	@Test
	void tabCompletesSubcommandsThenBookNames()
	{
		// Subcommands match by prefix regardless of case.
		assertEquals("tab Alex: [announce, announcebook]\n", run("tab Alex /vb AN"));
		assertEquals("tab Alex: [announce, announcebook, create, give, help, list, open, reload]\n", run("tab Alex /vb "));
		// Book names are sorted as strings, so the capital T comes first.
		assertEquals("tab Alex: [Thanks.yml, firstjoin.yml, join.yml, jsonexample.yml]\n", run("tab Alex /vb give "));
		// J matches the lower-case j names.
		assertEquals("tab Alex: [join.yml, jsonexample.yml]\n", run("tab Alex /vb announcebook J"));
		assertEquals("tab Alex: [Thanks.yml]\n", run("tab Alex /vb open th"));
		// list takes no argument, so null leaves completion to the server.
		assertEquals("tab Alex: null\n", run("tab Alex /vb list x"));
	}
}
