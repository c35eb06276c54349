/*
 * Registers each book's command and aliases with the server's command map while the plugin runs,
 * so the names exist as real commands; registerCommands walks FileManager.Books and calls
 * registerCommand for every book that has a command key.
 */
package me.gardavel.virtualbooks.command;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import me.gardavel.virtualbooks.files.FileManager;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class CommandRegistrar {

    public static void registerCommands(Plugin plugin) {
    	String command = null;
    	// Declared outside the loop, so a book whose alias list comes back null keeps the previous
    	// book's aliases.
    	List<String> aliases = new ArrayList<>();
        for (FileConfiguration book : FileManager.Books) {
        	if (book.getString("command") != null) {
        		command = book.getString("command");
        	} else {
        		continue;
        	}
        	
        	if (book.getStringList("command_aliases") != null) {
        		aliases = book.getStringList("command_aliases");
        	}
        	
        	registerCommand(plugin, command, aliases);
        }
    }

    public static void registerCommand(Plugin plugin, String name, List<String> aliases) {
    	
    	
        try {
            PluginManager pluginManager = Bukkit.getPluginManager();

            // The command map is read from the plugin manager implementation's private commandMap
            // field.
            Field field = pluginManager.getClass().getDeclaredField("commandMap");
            field.setAccessible(true);
            CommandMap commandMap = (CommandMap) field.get(pluginManager);

            // PluginCommand's constructor is not public, so it is made accessible and called
            // through reflection.
            Constructor<PluginCommand> ctor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            ctor.setAccessible(true);
            PluginCommand command = ctor.newInstance(name, plugin);
            
            
            command.setAliases(aliases);
            
            
            
            // The plugin's name is passed as the fallback prefix, so the command is also reachable
            // under that prefix.
            commandMap.register(plugin.getDescription().getName(), command); 
        } catch (IllegalAccessException | NoSuchFieldException | NoSuchMethodException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    
    

}
