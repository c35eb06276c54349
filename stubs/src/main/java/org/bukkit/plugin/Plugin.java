/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin
{
	File getDataFolder();

	PluginDescriptionFile getDescription();

	FileConfiguration getConfig();
}
