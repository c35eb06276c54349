/*
 * Dispatches the plugin's admin command by argument count and first argument. It covers reload,
 * help, list, announcing text or a held or stored book to every online player, and opening or
 * giving a stored book to the sender or a named player. Stored books are found by listing the
 * Books folder inside the VirtualBooks data folder on each call and matching the second argument
 * against file names. Stored books are delivered through CommandHandler or CommandHandlerReflect,
 * chosen per call from the server's implementation package version. The static main reference set
 * by the constructor is shared by instance and static methods, so an instance must exist before
 * format is used.
 */
package me.gardavel.advbooks.command.PluginCommandHandler;

import java.io.File;
import java.util.ArrayList;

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
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class PluginCommandHandler implements CommandExecutor {

	private static Main main;
	
	public PluginCommandHandler(Main main) {
		PluginCommandHandler.main = main;
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Listed before the permission check so every branch can use it; file names keep their
		// extension, so a book is matched by a name such as "rules.yml".
		File[] files =  new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder() + File.separator + "Books").listFiles();
		
		if(sender.hasPermission("virtualbooks.admin")) {
			if(args.length == 0 ) {
				ShowHelp(sender);
			}else if(args.length==1) {
				if(args[0].equalsIgnoreCase("reload")) {
					// Reload steps run in this order: FileManager reloads its file and regenerates
					// the default book, then the Bukkit config is reloaded and commands are
					// registered again with the plugin.
					FileManager.reloadFile();
					FileManager.genDefaultBook();
					main.reloadConfig();
					CommandRegistrar.registerCommands( main );
					sender.sendMessage(ChatColor.GOLD + "[VirtualBooks]" + ChatColor.GREEN + " Configuration Reloaded!");
					
				}else if(args[0].equalsIgnoreCase("help")) {
					ShowHelp(sender);
					
				}else if(args[0].equalsIgnoreCase("list")) {
					FileManager.listBooks(sender);
					
				}else if(args[0].equalsIgnoreCase("announce")) {
					// Only a player can announce a held book; a console sending announce with no
					// other arguments is asked for message text instead.
					if(sender instanceof Player) {
						Player p = (Player) sender;
						if(p.getItemInHand().getType() == Material.WRITTEN_BOOK) {
							// A fresh written book receives the held book's meta with author and
							// title blanked and every page colorized, and this one item is opened
							// for each online player.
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
							for(Player all : main.getServer().getOnlinePlayers()) {
								main.getBookUtil().openBook(bookOpen, all);
							}
							sender.sendMessage(ColorManager.colorize("&aAnnounced successfully!"));
							return true;
						}else {
							p.sendMessage(ColorManager.colorize("&cPlease hold a signed book in hand or type in the message you want to announce!"));
						}
					}else {
						sender.sendMessage(ColorManager.colorize("Please type in a message that you would like to annnounce!"));
					}
				}else {
					sender.sendMessage(ChatColor.RED + "Command not found! Use /vb help to see the help page!");
				}
			}else if(args.length >=1) {
				if(args[0].equalsIgnoreCase("announce")) {
					// Joins the words after "announce" with single spaces, e.g. "/vb announce
					// Hello world" gives "Hello world".
					StringBuilder sb = new StringBuilder();
		        	 for (int i=1; i<args.length; i++) {
		        	 if (i > 1) { sb.append(" "); }
		        	 sb.append(args[i]);
		        	}

					for(Player p : main.getServer().getOnlinePlayers()) {
						// Formatted per recipient so PlaceholderAPI placeholders resolve against
						// each player in turn.
						openBook(p,format(p,sb.toString()));
					}
					sender.sendMessage(ColorManager.colorize("&aAnnounced successfully!"));	
					return true;
				}else if(args[0].equalsIgnoreCase("announcebook")) {
					boolean fileNotFound = true;
					// Only .yml files are considered, and args[1] is compared case-insensitively
					// with the full file name.
					for(File file : files) {
						if(getFileExtension(file).equalsIgnoreCase("yml")) {
							if(!file.getName().equalsIgnoreCase("config")) {
								if(args[1].equalsIgnoreCase(file.getName())) {
									fileNotFound = false;
									for(Player p : main.getServer().getOnlinePlayers()) {
										// The handler choice is evaluated for each player; see
										// checkIfReflectionNeeded for the version rule.
										if(checkIfReflectionNeeded()) {
											CommandHandlerReflect.openBook(p, FileManager.getBook(file));
											continue;
										}else {
											CommandHandler.openBook(p, FileManager.getBook(file));
											continue;
										}
									}
									sender.sendMessage(ColorManager.colorize("&aAnnounced successfully!"));	
									break;
								}else {
									fileNotFound = true;
								}
							}
						}
					}
					if(fileNotFound) {
						sender.sendMessage(ColorManager.colorize("&cBook not found! Please use &6/vb list &cfor the list of books!"));
					}
					return true;
				}else if(args.length >= 2 && (args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("give"))){
					if(args[0].equalsIgnoreCase("open")) {
						boolean fileNotFound = true;
						for(File file : files) {
							if(getFileExtension(file).equalsIgnoreCase("yml")) {
								System.out.println("Check 1 passed");
								if(!file.getName().equalsIgnoreCase("config")) {
									System.out.println("Check 2 passed");
									if(args[1].equalsIgnoreCase(file.getName())) {
										System.out.println("Check 3 passed");
										// With exactly two arguments from a player, the book opens
										// for that player; otherwise args[2] names the target,
										// compared case-insensitively against online player names.
										if(args.length == 2 && sender instanceof Player) {
											fileNotFound = false;
											System.out.println("Check 4 passed");
											if(checkIfReflectionNeeded()) {
												CommandHandlerReflect.openBook((Player) sender, FileManager.getBook(file));
											}else {
												CommandHandler.openBook((Player) sender, FileManager.getBook(file));
											}
										}else {
											System.out.println("Check 2 passed");
											boolean playerFound = false;
											// Once a file name matches, the book-not-found message
											// is suppressed even if no target player turns up; the
											// player-not-found message covers that case.
											fileNotFound = false;
											for(Player p : main.getServer().getOnlinePlayers()) {
												if(args.length > 2 && args[2].equalsIgnoreCase(p.getName())) {
													playerFound = true;
													if(checkIfReflectionNeeded()) {
														fileNotFound = false;
														CommandHandlerReflect.openBook(p, FileManager.getBook(file));
														sender.sendMessage(ColorManager.colorize("&aBook opened successfully!"));
														break;
													}else {
														fileNotFound = false;
														CommandHandler.openBook(p, FileManager.getBook(file));
														sender.sendMessage(ColorManager.colorize("&aBook opened successfully!"));
														break;
													}
												}else {
													fileNotFound = false;
												}
											}
											if(!playerFound) {
												sendMessage(sender,"&cPlayer not found!");
											}
										}
									}
								}
							}
						}
						if(fileNotFound) {
							sender.sendMessage(ColorManager.colorize("&cBook not found! Please use &6/vb list &cfor the list of books!"));
						}
						return true;
					}else if(args[0].equalsIgnoreCase("give")) {
						boolean fileNotFound = true;
						for(File file : files) {
							if(getFileExtension(file).equalsIgnoreCase("yml")) {
								if(!file.getName().equalsIgnoreCase("config")) {
									if(args[1].equalsIgnoreCase(file.getName())) {
										// Follows the same target rules as the open branch, but
										// passes the book to giveBook instead of openBook.
										if(args.length == 2 && sender instanceof Player) {
											fileNotFound = false;
											if(checkIfReflectionNeeded()) {
												CommandHandlerReflect.giveBook((Player) sender, FileManager.getBook(file));
											}else {
												CommandHandler.giveBook((Player) sender, FileManager.getBook(file));
											}

										}else {
											boolean playerFound = false;
											fileNotFound = false;
											for(Player p : main.getServer().getOnlinePlayers()) {
												if(args.length > 2 && args[2].equalsIgnoreCase(p.getName())) {
													playerFound = true;
													if(checkIfReflectionNeeded()) {
														fileNotFound = false;
														CommandHandlerReflect.giveBook(p, FileManager.getBook(file));
														sender.sendMessage(ColorManager.colorize("&aBook opened successfully!"));
														break;
													}else {
														fileNotFound = false;
														CommandHandler.giveBook(p, FileManager.getBook(file));
														sender.sendMessage(ColorManager.colorize("&aBook opened successfully!"));	
														break;
													}
												}else {
													fileNotFound = false;
												}
											}
											if(!playerFound) {
												sendMessage(sender, "&cPlayer not found!");
											}
										}
									}
								}
							}
						}
						if(fileNotFound) {
							sender.sendMessage(ColorManager.colorize("&cBook not found! Please use &6/vb list &cfor the list of books!"));
						}
						return true;
					}
				}else {
					sender.sendMessage(ChatColor.RED + "Command not found! Use /vb help to see the help page!");
				}
			}
		}else {
			// Senders without the admin permission get the configured No_Permission_Msg, with
			// placeholders filled for the sender when PlaceholderAPI is available.
			if(main.checkPAPI()) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PlaceholderAPI.setPlaceholders((Player) sender, main.getConfig().getString("No_Permission_Msg"))));	
			}else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',  main.getConfig().getString("No_Permission_Msg")));	
			}
		}
		return true;
	}
	
	/**
	 * Sends the colorized help page listing each subcommand with its argument syntax.
	 */
	private void ShowHelp(CommandSender sender) {
		sendMessage(sender,"&7&m----------&7[&6VirtualBooks&7]&m----------");
		sendMessage(sender,"&7 ");
		sendMessage(sender,"&6/vb help &7- Shows this page");
		sendMessage(sender,"&6/vb reload &7- Reloads the config");
		sendMessage(sender,"&6/vb list &7- Lists the available books");
		sendMessage(sender,"&6/vb announce [<text>] &7- Announce a signed book in hand to everyone or type a message to announce it!");
		sendMessage(sender,"&6/vb announcebook <bookFile> &7- Announce a book from books folder to everyone! Type in the book.yml name and it will be announced!");
		sendMessage(sender,"&6/vb open <bookFile> <player> &7- Open a book to a player!");
		sendMessage(sender,"&6/vb give <bookFile> <player> &7- Give a book to a player!");
		sendMessage(sender,"&7 ");
		sendMessage(sender,"&6VirtualBooks -SampleDev");
		sendMessage(sender,"&7 ");
		sendMessage(sender,"&7&m----------&7[&6VirtualBooks&7]&m----------");
	}
	
	@SuppressWarnings("deprecation")
	private void openBook(Player p, String s) {
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
		BookMeta bm = (BookMeta) book.getItemMeta();
		bm.setTitle("");
		bm.setAuthor("");
		bm.addPage(s);	
		book.setItemMeta(bm);
		main.getBookUtil().openBook(book, p);
	}
	/**
	 * Returns the text after the last dot, e.g. "intro.yml" gives "yml"; a name with no dot, or
	 * whose only dot is the first character such as ".yml", gives an empty string.
	 */
	private static String getFileExtension(File file) {
	    String fileName = file.getName();
	    if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
	    return fileName.substring(fileName.lastIndexOf(".")+1);
	    else return "";
	}
	// Servers on v1_12_R1 and older use the reflection-based book handler
	private boolean checkIfReflectionNeeded() {
		// E.g. "v1_8_R3" splits on underscores to "8", which is below 12, so reflection is used;
		// "v1_16_R3" gives 16 and is not v1_12_R1, so it is not.
		int num = Integer.parseInt(getServerVersion().split("_")[1]);
		
		if(num >= 12) {
			if(!(getServerVersion().equalsIgnoreCase("v1_12_R1"))) {
				return false;
			}else {
				return true;
			}
		}else {
			return true;
		}
		
	}
	// Version segment of the server implementation package, e.g. "v1_12_R1"
	private static String getServerVersion() {
		String name = Bukkit.getServer().getClass().getPackage().getName();
		// Takes index 3 of the dot-split package name, e.g. org.bukkit.craftbukkit.v1_12_R1 gives
		// v1_12_R1.
		return name.split("\\.")[3];
	}
	private void sendMessage(CommandSender sender, String message) {
		message = ColorManager.colorize(message);
		sender.sendMessage(message);
	}
	/**
	 * Colorizes first, then fills placeholders for the given player only when PlaceholderAPI is
	 * available.
	 */
	public static String format(Player p, String s) {
		s = ColorManager.colorize(s);
		if (main.checkPAPI()) {
			s = PlaceholderAPI.setPlaceholders(p, s);
		}
		return s;
	}
}
