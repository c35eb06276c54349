/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit;

/**
 * Item types: an empty hand holds AIR.
 */
public enum Material
{
	AIR, WRITTEN_BOOK
}
