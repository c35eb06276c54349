/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A configuration in YAML, through SnakeYAML. Maps become sections with string keys ("1:" gives
 * the key "1"); saving writes block style.
 */
public class YamlConfiguration extends FileConfiguration
{
	/**
	 * Empty when the file is missing or can't be read.
	 */
	public static YamlConfiguration loadConfiguration(File file)
	{
		YamlConfiguration config = new YamlConfiguration();
		try
		{
			config.load(file);
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException | InvalidConfigurationException e)
		{
			// Errors are printed as a stack trace here; Bukkit instead logs them at SEVERE as
			// "Cannot load" with the file.
			e.printStackTrace();
		}
		return config;
	}

	@Override
	public void load(Reader reader) throws IOException, InvalidConfigurationException
	{
		Object root;
		try
		{
			root = new Yaml().load(reader);
		}
		catch (YAMLException e)
		{
			throw new InvalidConfigurationException("Not valid YAML", e);
		}
		if (root != null && !(root instanceof Map))
		{
			throw new InvalidConfigurationException("The top of the file is not a map", null);
		}
		map.clear();
		if (root != null)
		{
			fill(this, (Map<?, ?>) root);
		}
	}

	private static void fill(ConfigurationSection section, Map<?, ?> values)
	{
		for (Map.Entry<?, ?> entry : values.entrySet())
		{
			String key = String.valueOf(entry.getKey());
			if (entry.getValue() instanceof Map)
			{
				ConfigurationSection child = new ConfigurationSection();
				fill(child, (Map<?, ?>) entry.getValue());
				section.set(key, child);
			}
			else
			{
				section.set(key, entry.getValue());
			}
		}
	}

	@Override
	public String saveToString()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Only block style is set in this stub; Bukkit's version also takes the indent from
		// options() and writes a header.
		return new Yaml(options).dump(toMap(this));
	}

	private static Map<String, Object> toMap(ConfigurationSection section)
	{
		Map<String, Object> values = new LinkedHashMap<>();
		for (String key : section.getKeys(false))
		{
			Object value = section.get(key);
			values.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
		}
		return values;
	}
}
