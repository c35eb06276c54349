/*
 * Stand-in for a Minecraft server of version 1.17 (not the real one): a plain host that loads the
 * plugin, lets players join and type commands, and prints what they get.
 */
package org.bukkit.craftbukkit.v1_17_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's package names its version. It loads the plugin whose plugin.yml is on the class
 * path, in a class loader of its own as a real server does, so each new server starts the plugin
 * afresh. The lines it takes are those of {@link #run(String)}.
 */
public class CraftServer implements Server
{
	private final PrintStream out;
	private final CommandMap commandMap = new CommandMap();
	private final PluginManager pluginManager = new PluginManager(commandMap);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new ConcurrentHashMap<>();
	private final List<Player> online = new CopyOnWriteArrayList<>();
	private final Appender log;
	private final CommandSender console = new CommandSender()
	{
		@Override
		public String getName()
		{
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message)
		{
			print("[to console] " + message);
		}

		@Override
		public boolean hasPermission(String name)
		{
			return true;
		}
	};

	/**
	 * Starts a server in the folder, printing to out, and enables the plugin; with placeholderApi
	 * a plugin named PlaceholderAPI is loaded first.
	 */
	public CraftServer(File folder, PrintStream out, boolean placeholderApi) throws Exception
	{
		this.out = out;
		Bukkit.setServer(this);
		// The log of log4j's root logger (at INFO, by log4j2.xml) goes to out as "[LEVEL] message".
		log = new AbstractAppender("server" + System.identityHashCode(this), null, null, true, Property.EMPTY_ARRAY)
		{
			@Override
			public void append(LogEvent event)
			{
				print("[" + event.getLevel() + "] " + event.getMessage().getFormattedMessage());
			}
		};
		log.start();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		context.getConfiguration().getRootLogger().addAppender(log, Level.INFO, null);
		context.updateLoggers();

		File plugins = new File(folder, "plugins");
		if (placeholderApi)
		{
			YamlConfiguration yml = new YamlConfiguration();
			yml.set("name", "PlaceholderAPI");
			enable(new JavaPlugin()
			{
			}, yml, plugins);
		}
		URL pluginYml = CraftServer.class.getClassLoader().getResource("plugin.yml");
		YamlConfiguration yml = new YamlConfiguration();
		yml.load(new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8));
		ClassLoader loader = new PluginClassLoader(new URL(pluginYml, "."), CraftServer.class.getClassLoader());
		enable((JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance(), yml, plugins);
	}

	private void enable(JavaPlugin plugin, YamlConfiguration yml, File plugins)
	{
		plugin.init(this, new PluginDescriptionFile(yml), plugins, this::print);
		pluginManager.addPlugin(plugin);
		plugin.setEnabled(true);
	}

	/**
	 * Takes one line:
	 * <pre>
	 * join NAME                      quit NAME
	 * op NAME                        perm NAME PERMISSION
	 * hold NAME TITLE|AUTHOR|PAGE|PAGE ...   (a signed book in hand; \n in a page breaks the line)
	 * NAME /command words            (the player types a command)
	 * console command words          (the console types a command)
	 * tab NAME /command words        (the player's tab completion)
	 * </pre>
	 * It runs on the scheduler's thread, as a real server takes its players' input on the thread
	 * that runs its tasks.
	 */
	public void run(String line)
	{
		scheduler.runNow(() -> take(line));
	}

	private void take(String line)
	{
		String[] words = line.split(" ", 3);
		switch (words[0])
		{
			case "join":
				Player player = player(words[1]);
				player.join();
				online.add(player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
				break;
			case "quit":
				online.remove(player(words[1]));
				break;
			case "op":
				player(words[1]).setOp(true);
				break;
			case "perm":
				player(words[1]).addPermission(words[2]);
				break;
			case "hold":
				player(words[1]).setItemInHand(book(words[2].split("\\|")));
				break;
			case "console":
				dispatchCommand(console, line.substring("console ".length()));
				break;
			case "tab":
				String[] args = words[2].substring(1).split(" ", -1);
				PluginCommand command = getPluginCommand(args[0]);
				print("tab " + words[1] + ": " + (command == null ? null
						: command.tabComplete(player(words[1]), args[0], Arrays.copyOfRange(args, 1, args.length))));
				break;
			default:
				if (words.length < 2 || !words[1].startsWith("/"))
				{
					print("unknown line: " + line);
					break;
				}
				type(player(words[0]), line.substring(words[0].length() + 1));
		}
	}

	/**
	 * As a real server does: the command is logged, its preprocess event fired, and it runs only
	 * when no listener cancelled it.
	 */
	private void type(Player player, String message)
	{
		LogManager.getRootLogger().info(player.getName() + " issued server command: " + message);
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
		pluginManager.callEvent(event);
		if (!event.isCancelled())
		{
			dispatchCommand(player, message.substring(1));
		}
	}

	private static ItemStack book(String[] parts)
	{
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta meta = book.getItemMeta();
		meta.setTitle(parts[0]);
		meta.setAuthor(parts[1]);
		for (int i = 2; i < parts.length; i++)
		{
			meta.addPage(parts[i].replace("\\n", "\n"));
		}
		book.setItemMeta(meta);
		return book;
	}

	private Player player(String name)
	{
		return players.computeIfAbsent(name, n -> new Player(this, n));
	}

	/**
	 * Lets the pending delayed tasks run, then disables the plugins.
	 */
	public void stop() throws InterruptedException
	{
		scheduler.shutdown();
		for (Plugin plugin : pluginManager.getPlugins())
		{
			pluginManager.disablePlugin(plugin);
		}
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		context.getConfiguration().getRootLogger().removeAppender(log.getName());
		context.updateLoggers();
	}

	public void print(String line)
	{
		out.println(line);
	}

	@Override
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers()
	{
		return online;
	}

	@Override
	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	@Override
	public CommandSender getConsoleSender()
	{
		return console;
	}

	@Override
	public PluginCommand getPluginCommand(String name)
	{
		Command command = commandMap.getCommand(name);
		return command instanceof PluginCommand ? (PluginCommand) command : null;
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine)
	{
		if (commandMap.dispatch(sender, commandLine))
		{
			return true;
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}

	/**
	 * Starts a server in the folder of the first argument ("server" without one) with the lines of
	 * standard input, until "stop" or their end. --placeholderapi loads PlaceholderAPI too.
	 */
	public static void main(String[] args) throws Exception
	{
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		String folder = args.length > 0 && !args[0].startsWith("--") ? args[0] : "server";
		CraftServer server = new CraftServer(new File(folder), out, Arrays.asList(args).contains("--placeholderapi"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop"))
		{
			try
			{
				server.run(line);
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
		server.stop();
	}

	/**
	 * Finds the plugin's own classes before asking the server's loader.
	 */
	private static class PluginClassLoader extends URLClassLoader
	{
		PluginClassLoader(URL root, ClassLoader parent)
		{
			super(new URL[] { root }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
		{
			synchronized (getClassLoadingLock(name))
			{
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null)
				{
					return loaded;
				}
				try
				{
					return findClass(name);
				}
				catch (ClassNotFoundException e)
				{
					return super.loadClass(name, resolve);
				}
			}
		}
	}
}
