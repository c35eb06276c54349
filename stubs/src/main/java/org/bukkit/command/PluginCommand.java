/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * A command owned by a plugin, run by its executor. Without one it does nothing.
 */
public class PluginCommand extends Command
{
	private CommandExecutor executor;
	private TabCompleter completer;

	protected PluginCommand(String name, Plugin owner)
	{
		super(name);
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer)
	{
		this.completer = completer;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args)
	{
		return executor != null && executor.onCommand(sender, this, label, args);
	}

	/**
	 * The tab completer's answer as it is, null included; null without a completer.
	 */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args)
	{
		return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
	}
}
