/*
 * Intercepts each player command before the server runs it and matches it against every book's
 * "command" and "command_aliases" entries. On a match it checks the book's optional permission,
 * then builds a written book and passes it to the plugin's version-specific opener. Pages come
 * from getPages, which joins each page's lines, colorizes them and applies placeholders. getPages
 * then swaps "{name}" tokens for clickable or hoverable components built by getJson and spliced in
 * by complexReplace. The static plugin field is set by the constructor, and every static method
 * reads it, so a handler must be constructed before they are called.
 */
package me.gardavel.virtualbooks.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.gardavel.virtualbooks.BookManager.ColorManager;
import me.gardavel.virtualbooks.Main;
import me.gardavel.virtualbooks.command.CallbackHandler.ClickEventCallback;
import me.gardavel.virtualbooks.files.FileManager;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class CommandHandler implements Listener
{
	/**
	 * Shared by all static methods; null until the first CommandHandler is constructed.
	 */
	private static Main plugin;

	public CommandHandler(Main plugin)
	{
		CommandHandler.plugin = plugin;
	}

	@EventHandler
	public void onPreprocess(PlayerCommandPreprocessEvent e)
	{
		String cmd = e.getMessage();

		// The leading slash is dropped so the text compares with the configured command, which has
		// none.
		if (cmd.startsWith("/"))
		{
			cmd = cmd.substring(1);
		}

		for (FileConfiguration book : FileManager.Books)
		{
			// equalsIgnoreCase against a null string is false, so a book with no "command" simply
			// skips this branch.
			if (cmd.equalsIgnoreCase(book.getString("command")))
			{
				String command = book.getString("command");

				// This compares the full message with a slash added, so a message typed without
				// the leading slash never matches.
				if (e.getMessage().equalsIgnoreCase("/" + command))
				{
					// Without a "permission" entry, every player may open the book.
					if (book.getString("permission") != null)
					{
						if (book.getString("permission") == null || !e.getPlayer().hasPermission(book.getString("permission")))
						{
							// When PlaceholderAPI is present, the no-permission message also gets
							// placeholders for the sender.
							if (plugin.checkPAPI())
							{
								e.getPlayer().sendMessage(ColorManager.colorize(PlaceholderAPI.setPlaceholders(e.getPlayer(), plugin.getConfig().getString("No_Permission_Msg"))));
								e.setCancelled(true);
								return;
							}

							e.getPlayer().sendMessage(ColorManager.colorize(plugin.getConfig().getString("No_Permission_Msg")));
							e.setCancelled(true);
							return;
						}
					}

					openBook(e.getPlayer(), book);
					// Cancelling keeps the server from treating the book command as an unknown
					// command.
					e.setCancelled(true);
					return;
				}
			}

			if (book.getStringList("command_aliases") != null)
			{
				List<String> aliases = book.getStringList("command_aliases");

				for (String alias : aliases)
				{
					if (alias.equalsIgnoreCase(cmd))
					{
						if (e.getMessage().equalsIgnoreCase("/" + alias))
						{
							if (book.getString("permission") != null)
							{
								if (book.getString("permission") == null || !e.getPlayer().hasPermission(book.getString("permission")))
								{
									if (plugin.checkPAPI())
									{
										e.getPlayer().sendMessage(ColorManager.colorize(PlaceholderAPI.setPlaceholders(e.getPlayer(), plugin.getConfig().getString("No_Permission_Msg"))));
										e.setCancelled(true);
										// break leaves only the alias loop; the loop over books
										// goes on, so later books are still checked against the
										// same message.
										break;
									}

									e.getPlayer().sendMessage(ColorManager.colorize(plugin.getConfig().getString("No_Permission_Msg")));
									e.setCancelled(true);
									break;
								}
							}

							openBook(e.getPlayer(), book);
							e.setCancelled(true);
							break;
						}
					}
				}
			}
		}
	}

	public static void openBook(Player p, FileConfiguration book)
	{
		ItemStack item = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bm = (BookMeta) item.getItemMeta();
		// Title and author are used only when both are strings; otherwise both are set to empty
		// text.
		if (book.isString("Title") && book.isString("Author"))
		{
			bm.setTitle(format(p, book.getString("Title")));
			bm.setAuthor(format(p, book.getString("Author")));
		}
		else
		{
			bm.setTitle("");
			bm.setAuthor("");
		}
		for(BaseComponent[] page : getPages(p, book))
		{
			bm.spigot().addPage(page);
		}

		item.setItemMeta(bm);
		// Opening is delegated to whichever opener Main chose for the server version.
		plugin.getBookUtil().openBook(item, p);
	}

	public static void giveBook(Player p, FileConfiguration book)
	{
		ItemStack item = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bm = (BookMeta) item.getItemMeta();
		if (book.isString("Title") && book.isString("Author"))
		{
			bm.setTitle(format(p, book.getString("Title")));
			bm.setAuthor(format(p, book.getString("Author")));
		}
		else
		{
			bm.setTitle("");
			bm.setAuthor("");
		}
		for(BaseComponent[] page : getPages(p, book))
		{
			bm.spigot().addPage(page);
		}
		item.setItemMeta(bm);
		// Same book construction as openBook, but the item is added to the player's inventory
		// instead of being opened.
		p.getInventory().addItem(item);
	}

	public static List<BaseComponent[]> getPages(Player p, FileConfiguration book)
	{
		String ser;
		ArrayList<String> jsonVariables = new ArrayList<>();
		List<BaseComponent[]> pages = new ArrayList<>();

		// Each direct key under "pages" is one page, taken in the section's key order, and holds a
		// list of text lines.
		for (String page : book.getConfigurationSection("pages").getKeys(false))
		{
			// Names are cleared per page so tokens found on a previous page are not replaced here.
			jsonVariables.clear();
			List<String> content = book.getStringList("pages." + page);
			ser = "";
			for(String cont : content)
			{
				ser = ColorManager.colorize(ser);
				if (plugin.checkPAPI())
				{
					cont = ColorManager.colorize(cont);
					// Every line is colorized, gets placeholders and ends with a newline, so lines
					// ["a", "b"] become "a\nb\n".
					ser = PlaceholderAPI.setPlaceholders(p, ser) + PlaceholderAPI.setPlaceholders(p, cont) + "\n";
					continue;
				}
				cont = ColorManager.colorize(cont);
				ser = ser + cont + "\n";
			}
			ComponentBuilder ser1 = new ComponentBuilder("");
			ArrayList<Object> obj = new ArrayList<>();
			// Words are split on whitespace, comma, period, hyphen and newline. For each word
			// containing "{" and a later "}", the text between them is taken as a variable name, so
			// "{link}." yields "link".
			for (String word : ser.split("\\s|,|\\.|-|\n"))
			{
				try
				{
					String name = StringUtils.substringBetween(word, "{", "}");
					if (name != null)
					{
						jsonVariables.add(name);
					}
				}
				catch (StringIndexOutOfBoundsException e)
				{
				}
			}
			// Only names whose book section has a TEXT key are replaced; other braces stay as
			// literal text.
			for (String json : jsonVariables)
			{
				if (checkJson(json, book))
				{
					// obj alternates token and component array, the pair layout that
					// complexReplace reads.
					obj.add("{" + json + "}");
					obj.add(getJson(p, json, book));
				}
			}
			if (!obj.isEmpty())
			{
				complexReplace(ser1, ser, obj.toArray());
			}
			else
			{
				ser1.append(ser);
			}

			pages.add(ser1.create());
		}
		return pages;
	}

	/**
	 * Walks the string from left to right, appending plain text and replacement components to
	 * builder; edits holds token and component pairs.
	 */
	private static void complexReplace(ComponentBuilder builder, String str, Object[] edits) 
	{
		if (edits == null || edits.length == 0) 
		{
			builder.append(str, ComponentBuilder.FormatRetention.NONE);
			return;
		}

		Map<String, BaseComponent[]> replacements = new HashMap<String, BaseComponent[]>();
		final String[] vars = new String[edits.length / 2];
		int j = 0;
		// Pairs are read from the end: with four edits, i=4 takes edits[2] and edits[3], then i=2
		// takes edits[0] and edits[1].
		for (int i = edits.length; i > 0; i -= 2) 
		{
			String variable = String.valueOf(edits[i - 2]);
			vars[j] = variable;
			BaseComponent[] replacement = (BaseComponent[]) edits[i - 1];
			replacements.put(variable, replacement);
			j++;
		}
		int last = 0;
		int index;
		/* Replace variables */
		while ((index = StringUtils.indexOfAny(str, vars)) != -1) 
		{
			// Replacement finder
			final String start = str.substring(index);
			BaseComponent[] replacement = null;
			for (final String variable : vars) 
			{
				// Replace
				if (start.startsWith(variable)) 
				{
					replacement = replacements.get(variable);
					builder.append(str.substring(last, index), ComponentBuilder.FormatRetention.NONE);
					str = str.substring(0, index) + str.substring(index + variable.length());
					break;
				}
			}
			// Throws IllegalArgumentException with the current string if no token starts at the
			// found index.
			Validate.isTrue(replacement != null, "Unexpected error. Cannot find reference to replacement of complex component: "
					+ str + " Start: " + start);
			builder.append(replacement, ComponentBuilder.FormatRetention.NONE);
			// Because the token was removed from str, the next plain text starts at the same
			// index.
			last = index;
		}
		// Also append the rest
		if (last < str.length()) 
		{
			builder.append(str.substring(last), ComponentBuilder.FormatRetention.NONE);
		}
	}


	/**
	 * Colorizes first, then resolves placeholders for p only when PlaceholderAPI is loaded.
	 */
	public static String format(Player p, String s)
	{
		s = ColorManager.colorize(s);
		if (plugin.checkPAPI())
		{
			return PlaceholderAPI.setPlaceholders(p, s);
		}
		return s;
	}

	/**
	 * True only when the book has the key and a TEXT entry under it.
	 */
	public static boolean checkJson(String str, FileConfiguration book)
	{
		if (book.contains(str))
		{
			if (book.contains(str + ".TEXT"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the key or its TEXT is missing; otherwise returns the TEXT as one
	 * component with optional hover and click behaviour.
	 */
	public static BaseComponent[] getJson(Player p, String s, FileConfiguration book)
	{
		BaseComponent[] page = null;

		if (book.getString(s) != null)
		{
			if (book.getString(s + ".TEXT") != null)
			{
				String text = book.getString(s + ".TEXT");
				ComponentBuilder json = new ComponentBuilder(format(p, text));

				if (book.getString(s + ".HOVER_TEXT") != null)
				{
					String hover = book.getString(s + ".HOVER_TEXT");
					json.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(format(p, hover)).create()));
				}

				// RUN_COMMAND, CHANGE_PAGE and OPEN_URL each set the current component's click
				// event, so when several are given the last one present wins.
				if (book.getString(s + ".CLICK_EVENT") != null)
				{
					if (book.getString(s + ".CLICK_EVENT.RUN_COMMAND") != null)
					{
						String runCommand = book.getString(s + ".CLICK_EVENT.RUN_COMMAND");
						json.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, format(p, runCommand)));
					}
					if (book.getString(s + ".CLICK_EVENT.CHANGE_PAGE") != null)
					{
						String changePage = book.getString(s + ".CLICK_EVENT.CHANGE_PAGE");
						json.event(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, format(p, changePage)));
					}
					if (book.getString(s + ".CLICK_EVENT.OPEN_URL") != null)
					{
						String openUrl = book.getString(s + ".CLICK_EVENT.OPEN_URL");
						json.event(new ClickEvent(ClickEvent.Action.OPEN_URL, format(p, openUrl)));
					}
					if (book.getString(s + ".CLICK_EVENT.SEND_MSG_TO_PLAYER") != null)
					{
						String msg = book.getString(s + ".CLICK_EVENT.SEND_MSG_TO_PLAYER");
						// The message is formatted when clicked, for the player who clicked.
						ClickEventCallback.runCodeOnClick(json, player ->
								{
									player.sendMessage(format(player, msg));
								});
					}
					if (book.getString(s + ".CLICK_EVENT.RUN_COMMAND_AS_CONSOLE") != null)
					{
						String command = book.getString(s + ".CLICK_EVENT.RUN_COMMAND_AS_CONSOLE");
						ClickEventCallback.runCodeOnClick(json, player ->
								{
									// The command runs as the console, with placeholders resolved
									// for the clicking player.
									Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), format(player, command));
								});
					}
				}

				page = json.create();
			}
		}
		return page;
	}
}
