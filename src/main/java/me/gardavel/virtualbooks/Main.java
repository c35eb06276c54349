/*
 * A Bukkit plugin that, when enabled, prepares the book files and picks a book opener from the
 * server's minor version. It then registers the listeners, the "vb" command and the book commands,
 * and adds a filter to the root log4j logger. The opener is stored once in the bookutil field by
 * setupPlugin, and listeners reach it through getBookUtil. If setup fails, the plugin is disabled
 * and onEnable returns before anything else is registered.
 */
package me.gardavel.virtualbooks;

import me.gardavel.virtualbooks.BookManager.BookUtil;
import me.gardavel.virtualbooks.BookManager.BookUtilv1_17_Above;
import me.gardavel.virtualbooks.BookManager.BookUtilv1_8_23;
import me.gardavel.virtualbooks.BookManager.BookUtilvAll_Others;
import me.gardavel.virtualbooks.BookManager.BookUtilvReflect;
import me.gardavel.virtualbooks.command.CallbackHandler.CallbackCMDFilter;
import me.gardavel.virtualbooks.command.CallbackHandler.ClickEventCallback;
import me.gardavel.virtualbooks.command.CommandHandler;
import me.gardavel.virtualbooks.command.CommandHandlerReflect;
import me.gardavel.virtualbooks.command.CommandRegistrar;
import me.gardavel.virtualbooks.command.OnJoinBooks;
import me.gardavel.virtualbooks.command.PluginCommandHandler.PluginCommandHandler;
import me.gardavel.virtualbooks.command.PluginCommandHandler.PluginCommandTabComplete;
import me.gardavel.virtualbooks.files.FileManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
	/**
	 * Set only by setupPlugin; stays null when the version string cannot be read.
	 */
	private BookUtil bookutil;

	@Override
	public void onEnable()
	{
		getLogger().info("Enabling the plugin v" + getDescription().getVersion());

		FileManager.setup();
		FileManager.genDefaultBook();

		// Each loaded book configuration is told to copy its defaults into the saved values.
		for (FileConfiguration files : FileManager.Books)
		{
			files.options().copyDefaults(true);
		}

		loadVersionClass();
		// A failed setup has disabled the plugin, and the version checks below would throw.
		if (bookutil == null)
		{
			return;
		}

		if (checkIfReflectionNeeded())
		{
			getServer().getPluginManager().registerEvents(new CommandHandlerReflect(this), this);
		}
		else
		{
			getServer().getPluginManager().registerEvents(new CommandHandler(this), this);
		}

		getServer().getPluginManager().registerEvents(new OnJoinBooks(this), this);
		getServer().getPluginManager().registerEvents(new ClickEventCallback(), this);
		saveDefaultConfig();

		getCommand("vb").setExecutor(new PluginCommandHandler(this));
		getCommand("vb").setTabCompleter(new PluginCommandTabComplete());

		// A failure while registering book commands is only printed, so enabling continues with
		// the rest of the setup.
		try 
		{
			getLogger().info("Attempting to register book commands...");
			CommandRegistrar.registerCommands(this);
			getLogger().info("Commands registered successfully!");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// The cast to the log4j core Logger is needed because the plain API logger has no
		// addFilter method.
		Logger coreLogger
		= (Logger) LogManager.getRootLogger();
		coreLogger.addFilter(new CallbackCMDFilter());
	}

	@Override
	public void onDisable()
	{
		this.getLogger().info("Disabling the plugin v" + getDescription().getVersion());
	}

	public BookUtil getBookUtil()
	{
		return bookutil;
	}

	public void loadVersionClass()
	{
		// setupPlugin must run before getBookUtil is used, since it is the only place the opener
		// is assigned.
		if (setupPlugin())
		{
			this.getLogger().info("VirtualBooks setup was successful!");
			this.getLogger().info("VirtualBooks setup process is complete!");
		}
		else
		{
			this.getLogger().severe("Failed to setup VirtualBooks!");
			this.getLogger().severe("Your server version is not compatible with this plugin!");
			Bukkit.getPluginManager().disablePlugin(this);
		}
	}

	private boolean setupPlugin()
	{
		String version;

		try
		{
			// The CraftBukkit server class sits in a package such as
			// "org.bukkit.craftbukkit.v1_16_R3", so segment 3 is "v1_16_R3"; a package with fewer
			// segments throws and setup reports failure.
			version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
		}
		catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException)
		{
			return false;
		}

		this.getLogger().info("Your server is running version " + version);

		// The minor version is the middle part: "v1_16_R3" split on "_" gives "16".
		int num = Integer.parseInt(getServerVersion().split("_")[1]);

		// Minor versions 9 to 13 use one opener, 14 to 16 a reflective one, 17 and up another, and
		// 8 or lower falls to the last branch.
		if (num < 14 && num > 8)
		{
			this.bookutil = new BookUtilvAll_Others();
		}
		else if (num > 13 && num < 17)
		{
			this.bookutil = new BookUtilvReflect();
		}
		else if (num >= 17)
		{
			this.bookutil = new BookUtilv1_17_Above();
		}
		else
		{
			this.bookutil = new BookUtilv1_8_23();
		}

		if (this.bookutil != null)
		{
			return true;
		}

		return false;
	}

	private boolean checkIfReflectionNeeded()
	{
		// Minor versions from 12 up need no reflection, except exactly "v1_12_R1"; so "v1_12_R2"
		// returns false, while "v1_11_R1" and "v1_12_R1" return true.
		int num = Integer.parseInt(getServerVersion().split("_")[1]);
		if (num >= 12 && !getServerVersion().equalsIgnoreCase("v1_12_R1"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Indexes the same package segment as setupPlugin, so it is only reached after that parsing
	 * has already succeeded.
	 */
	private static String getServerVersion()
	{
		return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	}

	/**
	 * True when PlaceholderAPI is loaded on the server, which decides whether placeholders are
	 * applied to text.
	 */
	public Boolean checkPAPI()
	{
		PluginManager pm = Bukkit.getServer().getPluginManager();
		if (pm.getPlugin("PlaceholderAPI") != null) 
		{
			return true;
		}
		return false;
	}
}
