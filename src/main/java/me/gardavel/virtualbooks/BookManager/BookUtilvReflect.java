package me.gardavel.virtualbooks.BookManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 1.14 to 1.16: the server's book-opening packet, naming the main hand, reached by reflection. The
 * client opens the book that the hand holds, so the book is put there while the packet is sent.
 */
public class BookUtilvReflect implements BookUtil
{
	@Override
	public boolean openBook(ItemStack book, Player p)
	{
		try
		{
			Class<?> hand = getNMSClass("EnumHand");
			Object packet = getNMSClass("PacketPlayOutOpenBook").getConstructor(hand).newInstance(hand.getField("MAIN_HAND").get(null));
			return sendWithBookInHand(book, p, packet);
		}
		catch (ReflectiveOperationException e)
		{
			return false;
		}
	}

	/**
	 * Puts the book in the player's main hand, sends the packet through the player's connection,
	 * then puts the held item back.
	 */
	static boolean sendWithBookInHand(ItemStack book, Player p, Object packet) throws ReflectiveOperationException
	{
		ItemStack held = p.getItemInHand();
		p.setItemInHand(book);
		try
		{
			Object handle = p.getClass().getMethod("getHandle").invoke(p);
			Object connection = handle.getClass().getField("playerConnection").get(handle);
			connection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(connection, packet);
		}
		finally
		{
			p.setItemInHand(held);
		}
		return true;
	}

	/**
	 * A class of net.minecraft.server.<version>, the version being segment 3 of the server's
	 * package, e.g. "v1_16_R3".
	 */
	static Class<?> getNMSClass(String name) throws ClassNotFoundException
	{
		return Class.forName("net.minecraft.server." + getVersion() + "." + name);
	}

	/**
	 * The minor version: "v1_13_R2" gives 13.
	 */
	static int getMinorVersion()
	{
		return Integer.parseInt(getVersion().split("_")[1]);
	}

	private static String getVersion()
	{
		return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	}
}
