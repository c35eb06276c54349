/*
 * Keeps every YAML book under the plugin's Books data folder loaded as a FileConfiguration in the
 * shared static Books list, and remembers which File each one belongs to. setup or reloadFile
 * fills the list from disk, and genDefaultBook then writes four sample books if nothing was found.
 * saveFile writes each loaded book back through the bookFiles lookup, so books must be added to
 * both collections together. listBooks and getBookNames rescan the folder on each call rather than
 * reading Books.
 */
package me.gardavel.virtualbooks.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import me.gardavel.virtualbooks.BookManager.ColorManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {

	/**
	 * Scratch field that setup and listBooks both overwrite with the last file they loaded; it
	 * holds no lasting meaning between calls.
	 */
	private static FileConfiguration bookFile;
	/**
	 * Shared, mutable list of loaded books that other code reads through getBookFile; entries keep
	 * the order the folder listing gave.
	 */
	public static ArrayList<FileConfiguration> Books = new ArrayList<>();
	/**
	 * The file each book in Books was read from or written to, so saveFile writes each to its own.
	 */
	private static Map<FileConfiguration, File> bookFiles = new IdentityHashMap<>();

	/**
	 * Creates the Books folder when absent, then appends each .yml file found there; calling it
	 * twice without clearing adds each book a second time.
	 */
	public static void setup() {

		File bookFolder = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
				+ File.separator + "Books");
		if (!bookFolder.exists()) {
			bookFolder.mkdirs();
		}

		for (File file : new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
				+ File.separator + "Books").listFiles()) {
			if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
				bookFile = YamlConfiguration.loadConfiguration(file);

				Books.add(bookFile);
				bookFiles.put(bookFile, file);
			}
		}

	}

	public static ArrayList<FileConfiguration> getBookFile() {
		return Books;
	}

	/**
	 * Saves each book to the file recorded for it, so a book added to Books without a bookFiles
	 * entry has no target; an IOException ends the loop, leaving later books unsaved.
	 */
	public static void saveFile() {
		try {
			for (FileConfiguration book : Books) {
				book.save(bookFiles.get(book));

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears both collections first so the rescan replaces the loaded set instead of adding
	 * duplicates.
	 */
	public static void reloadFile() {
		Books.clear();
		bookFiles.clear();
		for (File file : new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
				+ File.separator + "Books").listFiles()) {
			if (getFileExtension(file).equalsIgnoreCase("yml")) {
				FileConfiguration bookFile = YamlConfiguration.loadConfiguration(file);
				Books.add(bookFile);
				bookFiles.put(bookFile, file);
			}
		}

	}

	/**
	 * Returns the text after the last dot, or empty when there is no dot or the only dot leads the
	 * name: "Thanks.yml" gives "yml", ".yml" and "README" give "".
	 */
	private static String getFileExtension(File file) {
		String fileName = file.getName();
		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		else
			return "";
	}

	/**
	 * Seeds four sample books only when Books is empty, so it belongs after setup; each page is a
	 * list of lines using & colour codes, stored under pages.1.
	 */
	public static void genDefaultBook() {
		ArrayList<String> thanks = new ArrayList<>();
		thanks.add("&2Thanks for &2downloading the plugin");
		thanks.add(" ");
		thanks.add("&cMade with love by");
		thanks.add("&c -ExampleAuthor <3");

		ArrayList<String> joinBook = new ArrayList<>();
		joinBook.add("&cWelcome to the server!");
		joinBook.add(" ");
		joinBook.add("&cBook opens when a &cperson joins!");

		ArrayList<String> firstjoinBook = new ArrayList<>();
		firstjoinBook.add("&2Welcome to the server!");
		firstjoinBook.add(" ");
		firstjoinBook.add("&2You joined for the &2first time!");

		ArrayList<String> jsonexample = new ArrayList<>();
		jsonexample.add("&6Server Stats:");
		jsonexample.add(" ");
		jsonexample.add("&c* {tps}");
		jsonexample.add("&c* {ram}");
		jsonexample.add("&c* {players}");

		if (Books.isEmpty()) {
			File thanksyml = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
					+ File.separator + "Books", "Thanks.yml");
			// Loading a path that may not exist yet yields an empty configuration to fill in.
			FileConfiguration thanksFile = YamlConfiguration.loadConfiguration(thanksyml);
			thanksFile.set("command", "thanks");
			thanksFile.set("permission", "thanks.perm");
			thanksFile.set("Title", "ThanksBook");
			thanksFile.set("Author", "ExampleAuthor");
			thanksFile.set("pages.1", thanks);

			File joinyml = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
					+ File.separator + "Books", "join.yml");
			FileConfiguration joinFile = YamlConfiguration.loadConfiguration(joinyml);
			joinFile.set("command", "joinbook");
			joinFile.set("permission", "joinbook.perm");
			joinFile.set("Title", "JoinBook");
			joinFile.set("Author", "ExampleAuthor");
			joinFile.set("pages.1", joinBook);

			File firstyml = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
					+ File.separator + "Books", "firstjoin.yml");
			FileConfiguration firstFile = YamlConfiguration.loadConfiguration(firstyml);
			firstFile.set("command", "firstjoinbook");
			firstFile.set("permission", "firstjoinbook.perm");
			firstFile.set("Title", "FirstJoinBook");
			firstFile.set("Author", "ExampleAuthor");
			firstFile.set("pages.1", firstjoinBook);

			File jsonyml = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
					+ File.separator + "Books", "jsonexample.yml");
			FileConfiguration jsonFile = YamlConfiguration.loadConfiguration(jsonyml);
			jsonFile.set("command", "jsonexample");
			jsonFile.set("permission", "jsonexample.perm");
			jsonFile.set("Title", "JsonExample");
			jsonFile.set("Author", "ExampleAuthor");
			jsonFile.set("pages.1", jsonexample);
			// Adds the hover and click sections for the {tps}, {ram} and {players} tokens that
			// appear on this book's page.
			genJson(jsonFile);

			try {
				thanksFile.save(thanksyml);
				joinFile.save(joinyml);
				firstFile.save(firstyml);
				jsonFile.save(jsonyml);

			} catch (IOException e) {
				e.printStackTrace();
			}

			// Registering the new books in both collections lets a later saveFile write them back
			// to these same files.
			Books.add(thanksFile);
			Books.add(joinFile);
			Books.add(firstFile);
			Books.add(jsonFile);
			bookFiles.put(thanksFile, thanksyml);
			bookFiles.put(joinFile, joinyml);
			bookFiles.put(firstFile, firstyml);
			bookFiles.put(jsonFile, jsonyml);
		}

	}

	/**
	 * Each token gets a section with TEXT shown on the page, HOVER_TEXT with placeholder markers,
	 * and a CLICK_EVENT keyed by its action.
	 */
	private static void genJson(FileConfiguration Json) {

		Json.set("tps.TEXT", "&2[TPS]");
		Json.set("tps.HOVER_TEXT", "%server_tps%");
		Json.set("tps.CLICK_EVENT.OPEN_URL", "https://spigotmc.org");

		Json.set("ram.TEXT", "&2[RAM]");
		Json.set("ram.HOVER_TEXT", "&2%server_ram_used%/%server_ram_max%");
		Json.set("ram.CLICK_EVENT.OPEN_URL", "https://spigotmc.org");

		Json.set("players.TEXT", "&2[PLAYERS]");
		Json.set("players.HOVER_TEXT", "&2%server_online%/%server_max_players%");
		Json.set("players.CLICK_EVENT.SEND_MSG_TO_PLAYER", "https://spigotmc.org");

	}

	/**
	 * Reloads every .yml file from disk to read its command, so the listing reflects the folder
	 * now, not the Books list.
	 */
	public static void listBooks(CommandSender sender) {
		sender.sendMessage(ColorManager.colorize("&7&m----------&7[&6VirtualBooks&7]&m----------"));
		sender.sendMessage(ColorManager.colorize("&7 "));
		sender.sendMessage(ColorManager.colorize("&6Available books are: "));
		sender.sendMessage(ColorManager.colorize("&7 "));
		for (File file : new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
				+ File.separator + "Books").listFiles()) {
			if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
				bookFile = YamlConfiguration.loadConfiguration(file);
				// Strips the last extension and uppercases the rest, so join.yml is shown as JOIN
				// - /joinbook.
				String filename = file.getName().replaceFirst("[.][^.]+$", "");
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
						"&6*&a " + filename.toUpperCase() + "&7 - /" + bookFile.getString("command")));

			}
		}
		sender.sendMessage(ColorManager.colorize("&7 "));
		sender.sendMessage(ColorManager.colorize("&7&m----------&7[&6VirtualBooks&7]&m----------"));
	}

	/**
	 * Builds names from the folder contents, forcing a lowercase extension: Thanks.YML becomes
	 * Thanks.yml.
	 */
	public static List<String> getBookNames() {
		List<String> bookNames = new ArrayList<>();

		for (File file : new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
				+ File.separator + "Books").listFiles()) {
			if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
				String filename = file.getName().replaceFirst("[.][^.]+$", "");

				bookNames.add(filename + ".yml");
			}
		}
		return bookNames;
	}

	/**
	 * Returns null only when the file is missing; after an IO, parse or null-file error it returns
	 * the configuration with whatever was loaded, possibly empty.
	 */
	public static FileConfiguration getBook(File file) {
		FileConfiguration bookFile = new YamlConfiguration();
		try {
			bookFile.load(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bookFile;
	}

}
