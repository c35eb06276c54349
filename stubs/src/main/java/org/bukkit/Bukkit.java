/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

/**
 * Static access to the one running server.
 */
public final class Bukkit
{
	private static Server server;

	private Bukkit()
	{
	}

	public static Server getServer()
	{
		return server;
	}

	/**
	 * Called by the stand-in server when it starts; a later server takes the place of an earlier one.
	 */
	public static void setServer(Server server)
	{
		Bukkit.server = server;
	}

	public static PluginManager getPluginManager()
	{
		return server.getPluginManager();
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine)
	{
		return server.dispatchCommand(sender, commandLine);
	}
}
