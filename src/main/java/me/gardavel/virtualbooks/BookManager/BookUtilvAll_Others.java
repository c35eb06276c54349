package me.gardavel.virtualbooks.BookManager;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 1.9 to 1.13: these have no book-opening packet of their own. The "book open" custom payload,
 * whose data names the main hand, makes the client open the book that hand holds.
 */
public class BookUtilvAll_Others implements BookUtil
{
	@Override
	public boolean openBook(ItemStack book, Player p)
	{
		try
		{
			// 1.13 names payload channels by a namespaced key, older versions by a plain string.
			Object channel = BookUtilvReflect.getMinorVersion() >= 13
					? BookUtilvReflect.getNMSClass("MinecraftKey").getConstructor(String.class).newInstance("minecraft:book_open")
					: "MC|BOpen";
			return BookUtilvReflect.sendWithBookInHand(book, p, bookOpenPayload(channel, true));
		}
		catch (ReflectiveOperationException e)
		{
			return false;
		}
	}

	/**
	 * The custom payload packet on the channel. With a hand, its data is the main hand: 0.
	 */
	static Object bookOpenPayload(Object channel, boolean withHand) throws ReflectiveOperationException
	{
		Class<?> byteBuf = Class.forName("io.netty.buffer.ByteBuf");
		Object buffer = Class.forName("io.netty.buffer.Unpooled").getMethod("buffer").invoke(null);
		if (withHand)
		{
			byteBuf.getMethod("writeByte", int.class).invoke(buffer, 0);
		}
		Class<?> serializer = BookUtilvReflect.getNMSClass("PacketDataSerializer");
		Object data = serializer.getConstructor(byteBuf).newInstance(buffer);
		return BookUtilvReflect.getNMSClass("PacketPlayOutCustomPayload").getConstructor(channel.getClass(), serializer).newInstance(channel, data);
	}
}
