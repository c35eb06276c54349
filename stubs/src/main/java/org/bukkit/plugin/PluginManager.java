/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The loaded plugins by name and their listeners, in the order registered.
 */
public class PluginManager
{
	/** Read by plugins through reflection, as the real server hides it. */
	private final CommandMap commandMap;
	private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();

	public PluginManager(CommandMap commandMap)
	{
		this.commandMap = commandMap;
	}

	public Plugin getPlugin(String name)
	{
		return plugins.get(name);
	}

	/**
	 * Stand-in only: adds a plugin and registers its plugin.yml commands.
	 */
	public void addPlugin(Plugin plugin)
	{
		plugins.put(plugin.getDescription().getName(), plugin);
		commandMap.registerPluginCommands(plugin);
	}

	/**
	 * Stand-in only.
	 */
	public Iterable<Plugin> getPlugins()
	{
		return plugins.values();
	}

	/**
	 * Each @EventHandler method of the listener will be called with the events of its
	 * parameter's type.
	 */
	public void registerEvents(Listener listener, Plugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
			{
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/**
	 * Stand-in only: hands the event to every listener for it. One that throws is reported, and
	 * the others still get the event.
	 */
	public void callEvent(Object event)
	{
		for (Handler handler : handlers)
		{
			if (handler.method.getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.method.invoke(handler.listener, event);
				}
				catch (IllegalAccessException | InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Disables the plugin and drops its listeners.
	 */
	public void disablePlugin(Plugin plugin)
	{
		for (Handler handler : handlers)
		{
			if (handler.plugin == plugin)
			{
				handlers.remove(handler);
			}
		}
		((JavaPlugin) plugin).setEnabled(false);
	}

	private static class Handler
	{
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method)
		{
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}
}
