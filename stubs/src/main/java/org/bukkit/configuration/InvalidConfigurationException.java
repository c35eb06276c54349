/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.configuration;

/**
 * The text is not a configuration: bad YAML, or not a map at its top.
 */
public class InvalidConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
