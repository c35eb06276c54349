/*
 * Supplies tab suggestions for the admin command: the first argument is completed from the fixed
 * subcommand list, and the second argument of announcebook, open and give from FileManager's book
 * names. Matching is a case-insensitive prefix test, an empty argument yields the whole list, and
 * results are sorted.
 */
package me.gardavel.advbooks.command.PluginCommandHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.gardavel.virtualbooks.files.FileManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class PluginCommandTabComplete implements TabCompleter{

	public List<String> onTabComplete(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		List<String>firstArgs = new ArrayList<String>();
		firstArgs.add("help");
		firstArgs.add("reload");
		firstArgs.add("list");
		firstArgs.add("announce");
		firstArgs.add("announcebook");
		firstArgs.add("open");
		firstArgs.add("give");

		List<String>firstArgsPassed = new ArrayList<String>();

		List<String>bookFiles = FileManager.getBookNames();

		List<String>bookFileArgs = new ArrayList<String>();

		if (args.length == 1) {
			if (!args[0].equals("")) {
				for (String firstArg : firstArgs) {
					if (firstArg.toLowerCase().startsWith(args[0].toLowerCase())) {
						firstArgsPassed.add(firstArg);
					}
				}
			}else {
				firstArgsPassed = firstArgs;
			}
			Collections.sort(firstArgsPassed);
			return firstArgsPassed;
		}

		else if (args.length==2 && (args[0].equalsIgnoreCase("announcebook") || args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("give"))) {
			if (!args[1].equals("")) {
				for (String bookName : bookFiles) {
					if (bookName.toLowerCase().startsWith(args[1].toLowerCase())) {
						bookFileArgs.add(bookName);
					}
				}

			}else {
				bookFileArgs = bookFiles;

			}
			Collections.sort(bookFileArgs);
			return bookFileArgs;

		}

		// Any other argument position returns null, which leaves suggestions to Bukkit's default
		// handling.
		return null;
	}

}
