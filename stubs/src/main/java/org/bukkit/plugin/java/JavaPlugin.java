/*
 * Stand-in for the Bukkit API (not the real one): only the members the plugin calls.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plugin's main class. Its data folder is plugins/NAME; its config.yml is read from there, else
 * from the plugin's own resources.
 */
public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	/**
	 * Stand-in only: the server hands the plugin what it needs before enabling it. Log lines go
	 * to the server's log as "[LEVEL] [NAME] message".
	 */
	public final void init(Server server, PluginDescriptionFile description, File pluginsFolder, Consumer<String> log)
	{
		this.server = server;
		this.description = description;
		this.dataFolder = new File(pluginsFolder, description.getName());
		this.logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				log.accept("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		});
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	/**
	 * Stand-in only: enabling calls onEnable, disabling onDisable, each once.
	 */
	public final void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			if (enabled)
			{
				onEnable();
			}
			else
			{
				onDisable();
			}
		}
	}

	public Server getServer()
	{
		return server;
	}

	@Override
	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	@Override
	public File getDataFolder()
	{
		return dataFolder;
	}

	public Logger getLogger()
	{
		return logger;
	}

	@Override
	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if (file.exists())
		{
			config = YamlConfiguration.loadConfiguration(file);
			return;
		}
		config = new YamlConfiguration();
		try (InputStream in = getResource("config.yml"))
		{
			if (in != null)
			{
				config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		catch (IOException | InvalidConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the plugin's config.yml into the data folder, unless one is there.
	 */
	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if (!file.exists())
		{
			try (InputStream in = getResource("config.yml"))
			{
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public PluginCommand getCommand(String name)
	{
		return server.getPluginCommand(name);
	}

	private InputStream getResource(String name)
	{
		return getClass().getClassLoader().getResourceAsStream(name);
	}
}
