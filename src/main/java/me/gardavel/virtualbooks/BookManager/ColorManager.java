package me.gardavel.virtualbooks.BookManager;

import org.bukkit.ChatColor;

/**
 * Translates '&' colour codes into the server's, e.g. "&cHi" into a red "Hi".
 */
public class ColorManager
{
	public static String colorize(String s)
	{
		return ChatColor.translateAlternateColorCodes('&', s);
	}
}
