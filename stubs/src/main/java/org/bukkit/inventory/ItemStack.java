/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;

/**
 * An item. A written book carries a BookMeta, handed out and taken in as copies.
 */
public class ItemStack
{
	private final Material type;
	private BookMeta meta;

	public ItemStack(Material type)
	{
		this(type, 1);
	}

	public ItemStack(Material type, int amount)
	{
		this.type = type;
		this.meta = type == Material.WRITTEN_BOOK ? new BookMeta() : null;
	}

	public Material getType()
	{
		return type;
	}

	/**
	 * A copy, so changes to it show only once it is set back; null for an item without meta.
	 */
	public BookMeta getItemMeta()
	{
		return meta == null ? null : meta.clone();
	}

	public boolean setItemMeta(BookMeta meta)
	{
		this.meta = meta == null ? null : meta.clone();
		return true;
	}
}
