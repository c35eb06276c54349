/*
 * Dispatches the /vb subcommands by argument count and first argument: help, reload, list,
 * announce, announcebook, open, give and create. Each branch checks the sender's permission
 * through hasPerm, which sends the configured no-permission message when the check fails. Book
 * files are read from the plugin's Books folder once per call and matched by file name. Opening or
 * giving goes through CommandHandlerReflect when checkIfReflectionNeeded says so and through
 * CommandHandler otherwise. create writes the held signed book to a YAML file and then runs the
 * same reload sequence as reload, so the new book's command gets registered.
 */
package me.gardavel.virtualbooks.command.PluginCommandHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import me.gardavel.virtualbooks.BookManager.ColorManager;
import me.gardavel.virtualbooks.Main;
import me.gardavel.virtualbooks.command.CommandHandler;
import me.gardavel.virtualbooks.command.CommandHandlerReflect;
import me.gardavel.virtualbooks.command.CommandRegistrar;
import me.gardavel.virtualbooks.files.FileManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class PluginCommandHandler implements CommandExecutor {

	/**
	 * Static, so each constructor call overwrites it and the static format method reads it; format
	 * relies on a handler having been constructed first.
	 */
	private static Main main;

	public PluginCommandHandler(Main pl) {

		this.main = pl;

	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// Listed once per command and shared by the announcebook, open and give loops below.
		File[] files = (new File(
				Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder() + File.separator
						+ "Books")).listFiles();

		// With no arguments the help page is shown; with one argument, subcommands that need more
		// arguments only print their usage line.
		if (args.length == 0) {
			if (hasPerm(sender, "virtualbooks.command.help")) {
				ShowHelp(sender);
			}
		} else if (args.length == 1) {
			// Each test joins the name check and hasPerm with &&, so the permission is checked,
			// and the no-permission message sent, only when the name matches.
			if (args[0].equalsIgnoreCase("reload") && hasPerm(sender, "virtualbooks.command.reload")) {
				// Files are reloaded, the default book regenerated and the config reloaded before
				// commands are re-registered, so registration sees the current book files;
				// createBook repeats this sequence.
				FileManager.reloadFile();
				FileManager.genDefaultBook();
				main.reloadConfig();
				CommandRegistrar.registerCommands(main);
				sender.sendMessage(ChatColor.GOLD + "[VirtualBooks]" + ChatColor.GREEN + " Configuration Reloaded!");
			} else if (args[0].equalsIgnoreCase("help") && hasPerm(sender, "virtualbooks.command.help")) {
				ShowHelp(sender);
			} else if (args[0].equalsIgnoreCase("list") && hasPerm(sender, "virtualbooks.command.list")) {
				FileManager.listBooks(sender);
			} else if (args[0].equalsIgnoreCase("announce") && hasPerm(sender, "virtualbooks.command.announce")) {
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (p.getItemInHand().getType() == Material.WRITTEN_BOOK) {
						// A fresh written book receives the held book's meta with author and title
						// blanked and every page run through ColorManager.colorize, so & codes
						// show as colours, and it is opened for each online player.
						ItemStack bookOpen = new ItemStack(Material.WRITTEN_BOOK);
						BookMeta bm = (BookMeta) p.getItemInHand().getItemMeta();
						bm.setAuthor("");
						bm.setTitle("");
						ArrayList<String> newPages = new ArrayList<String>();
						for(String s : bm.getPages()) {
							newPages.add(ColorManager.colorize(s));
						}
						bm.setPages(newPages);
						bookOpen.setItemMeta(bm);

						for (Player player : main.getServer().getOnlinePlayers()) {
							main.getBookUtil().openBook(bookOpen, player);
						}
						sender.sendMessage(ColorManager.colorize("&aAnnounced successfully!"));
						return true;
					} else {
						p.sendMessage(ColorManager.colorize(
								"&cPlease hold a signed book in hand or type in the message you want to announce!"));
					}
				} else {
					// A non-player cannot hold a book, so the console is asked for the message
					// text instead.
					sender.sendMessage(
							ColorManager.colorize("Please type in a message that you would like to annnounce!"));
				}
			} else if (args[0].equalsIgnoreCase("announcebook") && hasPerm(sender, "virtualbooks.command.announcebook")) {
				sender.sendMessage(
						ChatColor.RED + "Wrong usage! Please type in a book name! /vb announcebook <bookFile>");
			} else if (args[0].equalsIgnoreCase("open") && hasPerm(sender, "virtualbooks.command.open")) {
				sender.sendMessage(ChatColor.RED + "Wrong usage! Please type in a book name! /vb open <bookFile> [<player>]");
			} else if (args[0].equalsIgnoreCase("give") && hasPerm(sender, "virtualbooks.command.give")) {
				sender.sendMessage(ChatColor.RED + "Wrong usage! Please type in a book name! /vb give <bookFile> [<player>]");
			} else if (args[0].equalsIgnoreCase("create") && hasPerm(sender, "virtualbooks.command.create")) {
				sender.sendMessage(ChatColor.RED + "Wrong usage! Please do /vb create <bookName> <command> [<permission>/none]");
			}
		} else if (args.length > 1) {
			
			//Announce
			if (args[0].equalsIgnoreCase("announce") && hasPerm(sender, "virtualbooks.command.announce")) {
				// The words after "announce" are joined with single spaces, e.g. "/vb announce
				// Hello &aworld" gives "Hello &aworld". format then colorizes that text and, when
				// PlaceholderAPI is available, fills it in for each receiving player before it is
				// opened as a one-page book.
				StringBuilder sb = new StringBuilder();
				for(int i = 1; i < args.length; i++) {
					if (i > 1) {
						sb.append(" ");
					}
					sb.append(args[i]);
				}
				for (Player p : main.getServer().getOnlinePlayers()) {
					openBook(p, format(p, sb.toString()));
				}
				sender.sendMessage(ColorManager.colorize("&aAnnounced successfully!"));
				return true;
			}

			//Announce book
			if (args[0].equalsIgnoreCase("announcebook") && hasPerm(sender, "virtualbooks.command.announcebook")) {
				// args[1] is compared case-insensitively to the full file name, so the user types
				// the extension, e.g. "welcome.yml"; only files with a yml extension are
				// considered.
				boolean fileNotFound = true;
				for (File file : files) {
					if (getFileExtension(file).equalsIgnoreCase("yml")) {
						if (!file.getName().equalsIgnoreCase("config")) {
							if (args[1].equalsIgnoreCase(file.getName())) {
								fileNotFound = false;
								for(Player p: main.getServer().getOnlinePlayers()) {
									if (checkIfReflectionNeeded()) {
										CommandHandlerReflect.openBook(p, FileManager.getBook(file));
									} else {
										CommandHandler.openBook(p, FileManager.getBook(file));
									}
								}
								sender.sendMessage(ColorManager.colorize("&aAnnounced successfully!"));
								// The break stops at the first match, so fileNotFound stays false;
								// the reset to true only happens for non-matching files seen
								// before a match.
								break;
							} else {
								fileNotFound = true;
							}
						}
					}
				}
				if (fileNotFound) {
					sender.sendMessage(
							ColorManager.colorize("&cBook not found! Please use &6/vb list &cfor the list of books!"));
				}
				// announcebook always returns here, so it never reaches the open, give or create
				// checks.
				return true;
			}
			
			if (args.length >= 2) {
				//Open
				if (args[0].equalsIgnoreCase("open") && hasPerm(sender, "virtualbooks.command.open")) {
					boolean fileNotFound = true;
					for (File file : files) {
						if (getFileExtension(file).equalsIgnoreCase("yml")) {
							if (!file.getName().equalsIgnoreCase("config")) {
								if (args[1].equalsIgnoreCase(file.getName())) {
									// With exactly two arguments a player sender opens the book
									// for themselves. Otherwise the third argument must name an
									// online player; a console sender with only two arguments
									// matches nobody and gets "Player not found!".
									if (args.length == 2 && sender instanceof Player) {
										fileNotFound = false;
										if (checkIfReflectionNeeded()) {
											CommandHandlerReflect.openBook((Player) sender, FileManager.getBook(file));
										} else {
											CommandHandler.openBook((Player) sender, FileManager.getBook(file));
										}
									} else {
										boolean playerFound = false;
										// Cleared as soon as the file matches, so a missing player
										// produces only "Player not found!" and not the
										// book-not-found message as well.
										fileNotFound = false;
										for (Player player : main.getServer().getOnlinePlayers()) {
											if (args.length > 2 && args[2].equalsIgnoreCase(player.getName())) {
												playerFound = true;
												if (checkIfReflectionNeeded()) {
													fileNotFound = false;
													CommandHandlerReflect.openBook(player, FileManager.getBook(file));
													sender.sendMessage(ColorManager.colorize("&aBook opened successfully!"));
												} else {
													fileNotFound = false;
													CommandHandler.openBook(player, FileManager.getBook(file));
													sender.sendMessage(ColorManager.colorize("&aBook opened successfully!"));
												}
												break;
											} else {
												playerFound = false;
												fileNotFound = false;
											}
										}
										if (!playerFound) {
											sendMessage(sender, "&cPlayer not found!");
										}
									}
								}
							}
						}
					}
					if (fileNotFound) {
						sender.sendMessage(
								ColorManager.colorize("&cBook not found! Please use &6/vb list &cfor the list of books!"));
					}
					return true;
				}

				//Give
				if (args[0].equalsIgnoreCase("give") && hasPerm(sender, "virtualbooks.command.give")) {
					// Follows the open branch step for step, calling giveBook instead of openBook
					// and confirming with "given" when the target is another player.
					boolean fileNotFound = true;
					for (File file : files) {
						if (getFileExtension(file).equalsIgnoreCase("yml")) {
							if (!file.getName().equalsIgnoreCase("config")) {
								if (args[1].equalsIgnoreCase(file.getName())) {
									if (args.length == 2 && sender instanceof Player) {
										fileNotFound = false;
										if (checkIfReflectionNeeded()) {
											CommandHandlerReflect.giveBook((Player) sender, FileManager.getBook(file));
										} else {
											CommandHandler.giveBook((Player) sender, FileManager.getBook(file));
										}
									} else {
										boolean playerFound = false;
										fileNotFound = false;
										for (Player player : main.getServer().getOnlinePlayers()) {
											if (args.length > 2 && args[2].equalsIgnoreCase(player.getName())) {
												playerFound = true;
												if (checkIfReflectionNeeded()) {
													fileNotFound = false;
													CommandHandlerReflect.giveBook(player, FileManager.getBook(file));
													sender.sendMessage(ColorManager.colorize("&aBook given successfully!"));
												} else {
													fileNotFound = false;
													CommandHandler.giveBook(player, FileManager.getBook(file));
													sender.sendMessage(ColorManager.colorize("&aBook given successfully!"));
												}
												break;
											} else {
												fileNotFound = false;
												playerFound = false;
											}
										}
										if (!playerFound) {
											sendMessage(sender, "&cPlayer not found!");
										}
									}
								}
							}
						}
					}
					if (fileNotFound) {
						sender.sendMessage(
								ColorManager.colorize("&cBook not found! Please use &6/vb list &cfor the list of books!"));
					}
					return true;
				}

				//Create
				if (args[0].equalsIgnoreCase("create") && hasPerm(sender, "virtualbooks.command.create")) {
					// Needs exactly four arguments: book name, command, and a permission or
					// "none". This branch does not return and ends at the final return true.
					if (args.length == 4) {
						if (sender instanceof Player) {
							Player p = (Player) sender;
							if (p.getItemInHand().getType() == Material.WRITTEN_BOOK) {
								ItemStack bookToCreate = p.getItemInHand();
								createBook(p, bookToCreate, args[1], args[2], args[3]);
							} else {
								p.sendMessage(ColorManager.colorize("&cPlease hold a signed book in hand to create a book file!"));
							}
						} else {
							sender.sendMessage(ColorManager.colorize("This command can only be performed by a player!"));
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Wrong usage! Please do /vb create <bookName> <command> [<permission>/none]");
					}
				}

			}
		}
		// Every path returns true, so Bukkit never prints the command's usage text.
		return true;
	}

	private boolean hasPerm(CommandSender sender, String permission) {
		if (sender.hasPermission(permission)) {
			return true;
		} else {
			noPerm(sender);
		}
		return false;
	}

	private void noPerm(CommandSender sender) {
		// With PlaceholderAPI present, the configured message has its placeholders filled for the
		// sender before & colour codes are translated.
		if (main.checkPAPI()) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					PlaceholderAPI.setPlaceholders((Player) sender, main.getConfig().getString("No_Permission_Msg"))));
		} else {
			sender.sendMessage(
					ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("No_Permission_Msg")));
		}
	}

	/**
	 * Only the subcommands the sender has permission for are listed; the help line itself is
	 * always shown.
	 */
	private void ShowHelp(CommandSender sender) {
		sendMessage(sender, "&7&m----------&7[&6VirtualBooks&7]&m----------");
		sendMessage(sender, "&7 ");
		sendMessage(sender, "&6/vb help &7- Shows this page");
		if (sender.hasPermission("virtualbooks.command.reload")) {
			sendMessage(sender, "&6/vb reload &7- Reloads the config");
		}
		if (sender.hasPermission("virtualbooks.command.list")) {
			sendMessage(sender, "&6/vb list &7- Lists the available books");
		}
		if (sender.hasPermission("virtualbooks.command.announce")) {
			sendMessage(sender,
					"&6/vb announce [<text>] &7- Announce a signed book in hand to everyone or type a message to announce it!");
		}
		if (sender.hasPermission("virtualbooks.command.announcebook")) {
			sendMessage(sender,
					"&6/vb announcebook <bookFile> &7- Announce a book from books folder to everyone! Type in the book.yml name and it will be announced!");
		}
		if (sender.hasPermission("virtualbooks.command.open")) {
			sendMessage(sender, "&6/vb open <bookFile> [<player>] &7- Open a book to a player!");
		}
		if (sender.hasPermission("virtualbooks.command.give")) {
			sendMessage(sender, "&6/vb give <bookFile> [<player>] &7- Give a book to a player!");
		}
		if (sender.hasPermission("virtualbooks.command.create")) {
			sendMessage(sender, "&6/vb create <bookName> <command> [<permission>/none]");
		}
		sendMessage(sender, "&7 ");
		sendMessage(sender, "&6VirtualBooks -PluginAuthor");
		sendMessage(sender, "&7 ");
		sendMessage(sender, "&7&m----------&7[&6VirtualBooks&7]&m----------");

	}

	/**
	 * Builds an untitled, authorless written book whose single page is the already formatted text
	 * and opens it through the plugin's book utility.
	 */
	private void openBook(Player p, String s) {
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bm = (BookMeta) book.getItemMeta();
		bm.setTitle("");
		bm.setAuthor("");
		bm.addPage(new String[] { s });
		book.setItemMeta(bm);
		main.getBookUtil().openBook(book, p);
	}

	public void createBook(Player sender, ItemStack bookToCreate, String filename, String cmd, String permission) {
		BookMeta bm = (BookMeta) bookToCreate.getItemMeta();
		String author = bm.getAuthor();
		String title = bm.getTitle();
		
		
		// replace removes every ".yml" in the name and one is appended afterwards, so "rules" and
		// "rules.yml" both give rules.yml.
		if(filename.contains(".yml")) {
			filename = filename.replace(".yml", "");
		}
		String fileYml = filename + ".yml";
		File booksFolder = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder()
				+ File.separator + "Books");
		File bookyml = new File(booksFolder, fileYml);
		// Canonical paths are compared, so a name that resolves outside Books, such as "../x", is
		// refused before anything is loaded or written.
		if (!isInsideFolder(booksFolder, bookyml)) {
			sender.sendMessage(ColorManager.colorize("&cInvalid book name!"));
			return;
		}
		
		// Loading an existing file keeps its other keys, so command, Title, Author and the
		// numbered pages are overwritten while an older permission entry stays when "none" is
		// given.
		FileConfiguration bookFile = YamlConfiguration.loadConfiguration(bookyml);
		bookFile.set("command", cmd);
		if (!permission.equalsIgnoreCase("none")) {
			bookFile.set("permission", permission);
		}
		bookFile.set("Title", title);
		bookFile.set("Author", author);
		// Pages are stored under pages.1, pages.2 and so on, each split into lines; the limit of
		// -1 keeps trailing empty lines, so "a\n\n" becomes ["a", "", ""].
		int i = 1;
		for (String pg : bm.getPages()) {
			List<String> pageList = Arrays.asList(pg.split("\n", -1));
			bookFile.set("pages." + i, pageList);
			i++;
		}
		
		// A failed save is only printed; the reload and the success messages still follow.
		try {
			bookFile.save(bookyml);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileManager.reloadFile();
		FileManager.genDefaultBook();
		main.reloadConfig();
		CommandRegistrar.registerCommands(main);
		sender.sendMessage(format(sender, "&6[VirtualBooks]&a Book has been created successfully!"));
		sender.sendMessage(ChatColor.GOLD + "[VirtualBooks]" + ChatColor.GREEN + " Configuration Reloaded!");
		
	}

	/**
	 * Appending the separator keeps a sibling such as "Books2" from passing as inside "Books"; an
	 * IOException while resolving paths counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the text after the last dot: "a.b.yml" gives "yml", while ".yml" (dot at index 0)
	 * and "notes" give "".
	 */
	private static String getFileExtension(File file) {
		String fileName = file.getName();
		// If fileName do not contain "." or starts with "." then it is not a valid
		// file
		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		else
			return "";
	}
	
	/**
	 * Parses the minor version from the server version string: "v1_8_R3" gives 8, so true;
	 * "v1_16_R3" gives 16, so false; "v1_12_R1" is true by the explicit match.
	 */
	private boolean checkIfReflectionNeeded() {
		int num = Integer.parseInt(getServerVersion().split("_")[1]);
		if (num < 12 || getServerVersion().equalsIgnoreCase("v1_12_R1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes the fourth package segment of the server class, e.g. org.bukkit.craftbukkit.v1_8_R3
	 * gives "v1_8_R3".
	 */
	private static String getServerVersion() {
		return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	}
	
	private void sendMessage(CommandSender sender, String message) {
		message = ColorManager.colorize(message);
		sender.sendMessage(message);
	}
	
	/**
	 * Colours are applied before placeholders, so & codes inside placeholder values are left
	 * untranslated.
	 */
	public static String format(Player p, String s) {
		s = ColorManager.colorize(s);
		if (main.checkPAPI()) {
			s = PlaceholderAPI.setPlaceholders(p, s);
		}
		return s;
	}

}
