/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player of the stand-in server. What the player gets is printed by the server.
 */
public class Player implements CommandSender
{
	private final CraftServer server;
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory;
	private boolean op;
	private int joins;
	private ItemStack hand = new ItemStack(Material.AIR);

	public Player(CraftServer server, String name)
	{
		this.server = server;
		this.name = name;
		this.inventory = new PlayerInventory(server, name);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void sendMessage(String message)
	{
		server.print("[to " + name + "] " + message);
	}

	/**
	 * An operator has every permission; anyone else the ones granted.
	 */
	@Override
	public boolean hasPermission(String permission)
	{
		return op || permissions.contains(permission);
	}

	/**
	 * False during the first join of this name in this run, true from the second on.
	 */
	public boolean hasPlayedBefore()
	{
		return joins > 1;
	}

	public PlayerInventory getInventory()
	{
		return inventory;
	}

	public ItemStack getItemInHand()
	{
		return hand;
	}

	public void setItemInHand(ItemStack item)
	{
		hand = item == null ? new ItemStack(Material.AIR) : item;
	}

	/**
	 * Shows the book without giving it.
	 */
	public void openBook(ItemStack book)
	{
		server.print(name + " reads " + book.getItemMeta());
	}

	/**
	 * Stand-in only: counts a join.
	 */
	public void join()
	{
		joins++;
	}

	/**
	 * Stand-in only.
	 */
	public void setOp(boolean op)
	{
		this.op = op;
	}

	/**
	 * Stand-in only.
	 */
	public void addPermission(String permission)
	{
		permissions.add(permission);
	}
}
