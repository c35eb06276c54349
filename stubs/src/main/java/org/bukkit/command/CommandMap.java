/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

/**
 * Commands by label. A label already taken keeps its command; "prefix:label" always names the
 * command last registered with that prefix.
 */
public class CommandMap
{
	private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

	/**
	 * Registers the command under its name and aliases, and under "fallbackPrefix:" with each.
	 */
	public boolean register(String fallbackPrefix, Command command)
	{
		boolean registered = add(fallbackPrefix, command.getName(), command);
		for (String alias : command.getAliases())
		{
			add(fallbackPrefix, alias, command);
		}
		return registered;
	}

	private boolean add(String fallbackPrefix, String label, Command command)
	{
		label = label.toLowerCase(Locale.ROOT);
		knownCommands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + label, command);
		return knownCommands.putIfAbsent(label, command) == null;
	}

	/**
	 * Stand-in for reading plugin.yml's commands: registers one PluginCommand for each.
	 */
	public void registerPluginCommands(Plugin plugin)
	{
		for (String name : plugin.getDescription().getCommands())
		{
			register(plugin.getDescription().getName(), new PluginCommand(name, plugin));
		}
	}

	public Command getCommand(String label)
	{
		return knownCommands.get(label.toLowerCase(Locale.ROOT));
	}

	/**
	 * Splits the line on spaces into the label and its arguments and runs the command. False when
	 * no command has that label.
	 */
	public boolean dispatch(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.split(" ");
		Command command = getCommand(words[0]);
		if (command == null)
		{
			return false;
		}
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		return true;
	}
}
