/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * What plugin.yml says: name, version and command names.
 */
public class PluginDescriptionFile
{
	private final String name;
	private final String version;
	private final Set<String> commands;

	public PluginDescriptionFile(FileConfiguration yml)
	{
		name = yml.getString("name");
		version = yml.getString("version");
		ConfigurationSection section = yml.getConfigurationSection("commands");
		commands = section == null ? Collections.<String>emptySet() : section.getKeys(false);
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	public Set<String> getCommands()
	{
		return commands;
	}
}
