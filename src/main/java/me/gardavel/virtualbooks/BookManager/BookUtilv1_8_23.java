package me.gardavel.virtualbooks.BookManager;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 1.8 and below: one hand only, so the "book open" custom payload carries no data.
 */
public class BookUtilv1_8_23 implements BookUtil
{
	@Override
	public boolean openBook(ItemStack book, Player p)
	{
		try
		{
			return BookUtilvReflect.sendWithBookInHand(book, p, BookUtilvAll_Others.bookOpenPayload("MC|BOpen", false));
		}
		catch (ReflectiveOperationException e)
		{
			return false;
		}
	}
}
