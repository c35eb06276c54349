/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter
{
	/**
	 * The suggestions for the last of args, or null for the server's own.
	 */
	List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
