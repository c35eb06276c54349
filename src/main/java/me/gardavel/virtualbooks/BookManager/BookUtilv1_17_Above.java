package me.gardavel.virtualbooks.BookManager;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 1.17 and up: the server's own API opens a book without giving it.
 */
public class BookUtilv1_17_Above implements BookUtil
{
	@Override
	public boolean openBook(ItemStack book, Player p)
	{
		p.openBook(book);
		return true;
	}
}
