/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.command;

/**
 * A player or the console.
 */
public interface CommandSender
{
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String name);
}
