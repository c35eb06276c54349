/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_17_R1.CraftServer;

/**
 * A player's items. What is added is printed as given.
 */
public class PlayerInventory
{
	private final CraftServer server;
	private final String owner;
	private final List<ItemStack> items = new ArrayList<>();

	public PlayerInventory(CraftServer server, String owner)
	{
		this.server = server;
		this.owner = owner;
	}

	public void addItem(ItemStack... add)
	{
		for (ItemStack item : add)
		{
			items.add(item);
			server.print(owner + " is given " + item.getItemMeta());
		}
	}
}
