package me.gardavel.virtualbooks.command.CallbackHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Runs code when a player clicks a book part. The part's click runs a callback command holding
 * the code's id; this listener takes that command, runs the code for the player who typed it and
 * cancels it.
 */
public class ClickEventCallback implements Listener
{
	/**
	 * The start of every callback command; the id follows it.
	 */
	public static final String CALLBACK_COMMAND = "/virtualbooks-callback ";

	/**
	 * Kept for as long as the server runs, so a part works however often it is clicked.
	 */
	private static final Map<String, Consumer<Player>> callbacks = new ConcurrentHashMap<>();

	public static void runCodeOnClick(ComponentBuilder builder, Consumer<Player> code)
	{
		builder.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, keep(code)));
	}

	public static void runCodeOnClick(TextComponent component, Consumer<Player> code)
	{
		component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, keep(code)));
	}

	private static String keep(Consumer<Player> code)
	{
		String id = UUID.randomUUID().toString();
		callbacks.put(id, code);
		return CALLBACK_COMMAND + id;
	}

	@EventHandler
	public void onPreprocess(PlayerCommandPreprocessEvent e)
	{
		if (e.getMessage().startsWith(CALLBACK_COMMAND))
		{
			// An unknown id runs nothing, but its command is still not the server's to run.
			Consumer<Player> code = callbacks.get(e.getMessage().substring(CALLBACK_COMMAND.length()));
			if (code != null)
			{
				code.accept(e.getPlayer());
			}
			e.setCancelled(true);
		}
	}
}
