/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A command with a name and aliases, as the command map holds it.
 */
public abstract class Command
{
	private final String name;
	private List<String> aliases = new ArrayList<>();

	protected Command(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public List<String> getAliases()
	{
		return aliases;
	}

	public Command setAliases(List<String> aliases)
	{
		this.aliases = new ArrayList<>(aliases);
		return this;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);
}
