/*
 * Defines how a prepared written-book item is opened for a player.
 */
package me.gardavel.virtualbooks.BookManager;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface BookUtil 
{
	public boolean openBook(ItemStack book, Player p);

}
