/*
 * Join books appear only once the server stops and its delayed tasks run. The first join opens the
 * first-join book and a later join opens the join book, or the book is given as an item when
 * configured.
 */
package me.gardavel.virtualbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JoinBookTest extends ServerHarness
{
	@Test
	void firstJoinOpensTheFirstJoinBookAndLaterJoinsTheJoinBookFortyTicksLater() throws Exception
	{
		assertEquals("", run("join Alex", "quit Alex", "join Alex"));
		String books = stop();
		assertTrue(books.startsWith("Alex reads the book \"FirstJoinBook\" by ExampleAuthor\n"), books);
		assertTrue(books.contains("Alex reads the book \"JoinBook\" by ExampleAuthor\n"), books);
	}

	@Test
	void physicalJoinBookIsGivenInstead() throws Exception
	{
		// Turning on physical-on-first-join-book gives the first-join book instead of opening it.
		write("config.yml", read("config.yml").replace("physical-on-first-join-book: false", "physical-on-first-join-book: true"));
		run("console vb reload", "join Alex");
		String books = stop();
		assertTrue(books.contains("Alex is given the book \"FirstJoinBook\""), books);
		assertFalse(books.contains("reads"), books);
	}
}
