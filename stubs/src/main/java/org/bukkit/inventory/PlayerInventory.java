/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.inventory;

import org.bukkit.craftbukkit.v1_17_R1.CraftServer;

/**
 * A player's items: the stand-in keeps none, it prints what is added as given.
 */
public class PlayerInventory
{
	private final CraftServer server;
	private final String owner;

	public PlayerInventory(CraftServer server, String owner)
	{
		this.server = server;
		this.owner = owner;
	}

	public void addItem(ItemStack... add)
	{
		for (ItemStack item : add)
		{
			server.print(owner + " is given " + item.getItemMeta());
		}
	}
}
