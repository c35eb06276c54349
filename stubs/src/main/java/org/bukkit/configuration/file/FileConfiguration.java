/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

/**
 * A configuration read from and written to a file.
 */
public abstract class FileConfiguration extends ConfigurationSection
{
	public abstract String saveToString();

	/**
	 * Replaces what this configuration holds with what the reader gives.
	 */
	public abstract void load(Reader reader) throws IOException, InvalidConfigurationException;

	/**
	 * Makes the missing folders and writes the file in UTF-8.
	 */
	public void save(File file) throws IOException
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Throws FileNotFoundException when the file is missing.
	 */
	public void load(File file) throws IOException, InvalidConfigurationException
	{
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			load(reader);
		}
	}

	public Options options()
	{
		return new Options();
	}

	/**
	 * The stand-in holds no defaults, so there are none to copy.
	 */
	public static class Options
	{
		public Options copyDefaults(boolean value)
		{
			return this;
		}
	}
}
