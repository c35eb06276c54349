/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running server. Its implementation's package carries the server version.
 */
public interface Server
{
	PluginManager getPluginManager();

	Collection<? extends Player> getOnlinePlayers();

	BukkitScheduler getScheduler();

	CommandSender getConsoleSender();

	PluginCommand getPluginCommand(String name);

	/**
	 * Runs a command line (without the slash) as the sender; false when no command has its label.
	 */
	boolean dispatchCommand(CommandSender sender, String commandLine);
}
