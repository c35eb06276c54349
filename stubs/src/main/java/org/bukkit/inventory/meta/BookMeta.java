/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * A written book's title, author and pages. A page set as text is kept as that text; a page added
 * as components keeps them, and reads back as legacy text.
 */
public class BookMeta implements Cloneable
{
	private String title;
	private String author;
	private List<String> pages = new ArrayList<>();
	/** Parallel to pages: a page's components, or null for a page set as text. */
	private List<BaseComponent[]> components = new ArrayList<>();
	private final Spigot spigot = new Spigot();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public List<String> getPages()
	{
		return new ArrayList<>(pages);
	}

	public void setPages(List<String> pages)
	{
		this.pages = new ArrayList<>();
		this.components = new ArrayList<>();
		addPage(pages.toArray(new String[0]));
	}

	public void addPage(String... add)
	{
		for (String page : add)
		{
			pages.add(page);
			components.add(null);
		}
	}

	public Spigot spigot()
	{
		return spigot;
	}

	public class Spigot
	{
		public void addPage(BaseComponent[]... add)
		{
			for (BaseComponent[] page : add)
			{
				pages.add(TextComponent.toLegacyText(page));
				components.add(page);
			}
		}
	}

	@Override
	public BookMeta clone()
	{
		BookMeta copy = new BookMeta();
		copy.title = title;
		copy.author = author;
		copy.pages = new ArrayList<>(pages);
		copy.components = new ArrayList<>(components);
		return copy;
	}

	/**
	 * Title, author and each page's JSON as a client gets it; a text page is read as legacy text.
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder("the book \"" + title + "\" by " + author);
		for (int i = 0; i < pages.size(); i++)
		{
			BaseComponent[] page = components.get(i) != null ? components.get(i) : TextComponent.fromLegacyText(pages.get(i));
			text.append("\n  page ").append(i + 1).append(": ").append(ComponentSerializer.toString(page));
		}
		return text.toString();
	}
}
