/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values by dotted path ("a.b" is key "b" in section "a"). Keys are strings, kept in the order
 * they were added.
 */
public class ConfigurationSection
{
	protected final Map<String, Object> map = new LinkedHashMap<>();

	public Object get(String path)
	{
		ConfigurationSection section = this;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			Object child = section.map.get(keys[i]);
			if (!(child instanceof ConfigurationSection))
			{
				return null;
			}
			section = (ConfigurationSection) child;
		}
		return section.map.get(keys[keys.length - 1]);
	}

	/**
	 * Makes the sections along the path that are missing; null removes the value.
	 */
	public void set(String path, Object value)
	{
		ConfigurationSection section = this;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			Object child = section.map.get(keys[i]);
			if (!(child instanceof ConfigurationSection))
			{
				child = new ConfigurationSection();
				section.map.put(keys[i], child);
			}
			section = (ConfigurationSection) child;
		}
		if (value == null)
		{
			section.map.remove(keys[keys.length - 1]);
		}
		else
		{
			section.map.put(keys[keys.length - 1], value);
		}
	}

	public boolean contains(String path)
	{
		return get(path) != null;
	}

	/**
	 * The text of any value present, a section's included; null when absent.
	 */
	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean isString(String path)
	{
		return get(path) instanceof String;
	}

	/**
	 * False when absent or not a boolean.
	 */
	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * The text of each item of a list; empty, never null, when the value is not a list.
	 */
	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List)
		{
			for (Object item : (List<?>) value)
			{
				if (item != null)
				{
					list.add(item.toString());
				}
			}
		}
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path)
	{
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/**
	 * This section's own keys, in order (the stand-in lists no deeper keys).
	 */
	public Set<String> getKeys(boolean deep)
	{
		return new LinkedHashSet<>(map.keySet());
	}

	@Override
	public String toString()
	{
		return map.toString();
	}
}
