/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods the plugin manager calls.
 */
public interface Listener
{
}
