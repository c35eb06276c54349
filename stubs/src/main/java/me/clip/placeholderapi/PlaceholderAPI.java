/*
 * Stand-in for PlaceholderAPI (not the real one): only the members the plugin calls.
 */
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Fills %player_name% and %server_online%; other placeholders stay as they are.
 */
public final class PlaceholderAPI
{
	private PlaceholderAPI()
	{
	}

	public static String setPlaceholders(Player player, String text)
	{
		return text.replace("%player_name%", player.getName())
				.replace("%server_online%", String.valueOf(Bukkit.getServer().getOnlinePlayers().size()));
	}
}
