/*
 * Turns book YAML configurations into written-book items whose pages carry clickable and hoverable
 * text, and shows them to players or hands them over. A chat command that matches a book's command
 * or one of its aliases is caught at preprocess time, checked against the book's permission,
 * cancelled and answered by openBook; giveBook builds the same item but puts it in the inventory.
 * Both builders fill the CraftBukkit meta's internal page list with server chat components from
 * getPages, which joins each page's lines, finds {name} tokens backed by a configured section, and
 * splices in components from getJson through complexReplace. The static plugin field must be set
 * by the constructor before any static method runs, since they read its config, its PlaceholderAPI
 * check and its book utility.
 */
package me.gardavel.virtualbooks.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.gardavel.virtualbooks.BookManager.ColorManager;
import me.gardavel.virtualbooks.Main;
import me.gardavel.virtualbooks.command.CallbackHandler.ClickEventCallback;
import me.gardavel.virtualbooks.files.FileManager;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class CommandHandlerReflect implements Listener {

	/**
	 * Shared by all the static methods below; each constructor call overwrites it, so the last
	 * instance created wins.
	 */
	private static Main plugin;
	
    public CommandHandlerReflect(Main plugin) {
		CommandHandlerReflect.plugin = plugin;
	}
	
 
    @EventHandler
    public void onPreprocess(PlayerCommandPreprocessEvent e) {
    	// The full message, arguments included; cmd only loses the leading slash, so "/rules 2"
    	// yields "rules 2" and matches no book whose command is "rules".
    	String cmd = e.getMessage();
    	 if (cmd.startsWith("/"))
    		 cmd = cmd.substring(1);
    	// Books are tried in FileManager order; the first book whose main command matches ends the
    	// handler through return.
    	for (FileConfiguration book : FileManager.Books) {
    		if (cmd.equalsIgnoreCase(book.getString("command"))) {
    			String command = book.getString("command");
    			if (e.getMessage().equalsIgnoreCase("/" + command)) {
    				// The condition reduces to: a permission is configured and the player lacks
    				// it; a book with no permission key opens for every player.
    				if (book.getString("permission") != null && (book.getString("permission") == null || (!e.getPlayer().hasPermission(book.getString("permission"))))) {
    					// With PlaceholderAPI available, placeholders in the denial message are
    					// resolved for this player before the & colour codes are translated.
    					if (plugin.checkPAPI()) {
    						
    						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&' , PlaceholderAPI.setPlaceholders(e.getPlayer(), 
    		                        plugin.getConfig().getString("No_Permission_Msg"))));
        					// Cancelling stops the server from going on to dispatch the typed
        					// command.
        					e.setCancelled(true);
        					return;
    					}
    					
    					e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', 
    	                        plugin.getConfig().getString("No_Permission_Msg")));
    					e.setCancelled(true);
    					return;
    					
    				}
    				
    				openBook(e.getPlayer(), book);
    				e.setCancelled(true);
    				return;
    			}

    		}
    		
    		if (book.getStringList("command_aliases") != null) {
    			List<String> aliases = book.getStringList("command_aliases");
    			// Aliases follow the same permission and open rules as the main command, but break
    			// leaves only this alias loop, so later books are still examined and may also
    			// answer the same alias.
    			for (String alias : aliases) {
    				if (alias.equalsIgnoreCase(cmd)) {
    					if (e.getMessage().equalsIgnoreCase("/" + alias)) {

							if (book.getString("permission") != null && (book.getString("permission") == null || (!e.getPlayer().hasPermission(book.getString("permission"))))) {
								if (plugin.checkPAPI()) {

									e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&' , PlaceholderAPI.setPlaceholders(e.getPlayer(),
											plugin.getConfig().getString("No_Permission_Msg"))));
									e.setCancelled(true);
									break;
								}

								e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&',
										plugin.getConfig().getString("No_Permission_Msg")));
								e.setCancelled(true);
								break;

							}

    						openBook(e.getPlayer(), book);
    						e.setCancelled(true);
    						break;
    					}
    				}
    			}
    		}

    	}
}
    	
    

    
    
    
    /**
     * Builds a fresh written book from the config and opens it for the player without putting it
     * in the inventory; any reflection or build failure is printed and nothing is opened.
     */
    public static void openBook(Player player, FileConfiguration bookFile) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta bm = (BookMeta) book.getItemMeta();

        try
        {
            @SuppressWarnings("rawtypes")
			Class craftMetaBook = getCraftBukkitClass("inventory.CraftMetaBook");

            // raw page list of CraftMetaBook, so serialized components can be added directly
            @SuppressWarnings("unchecked")
			List<Object> pages;
            try {
                // Reads the meta's own page list, so pages added below land directly in bm; if the
                // field cannot be read, the method returns before anything is shown.
                pages = (List<Object>) craftMetaBook.getDeclaredField("pages").get(bm);
            } catch (ReflectiveOperationException ex) {
                ex.printStackTrace();
                return;
            }

            book.setItemMeta(bm);

            // Title and author are used only as a pair; if either is missing or not a string, both
            // are blanked.
            if (bookFile.isString("Title") && bookFile.isString("Author")) {
                bm.setTitle(format(player,bookFile.getString("Title")));
                bm.setAuthor(format(player,bookFile.getString("Author")));
            } else {
                bm.setTitle("");
                bm.setAuthor("");
            }



            for (Object page : getPages(player, bookFile)) {
                pages.add(page);
            }
            // Applies the meta again now that it holds the title, author and pages.
            book.setItemMeta(bm);
            
        	plugin.getBookUtil().openBook(book, player);
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Same construction as openBook, but the finished item is added to the player's inventory
     * instead of being displayed.
     */
    public static void giveBook(Player player, FileConfiguration bookFile) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta bm = (BookMeta) book.getItemMeta();

        try
        {
            @SuppressWarnings("rawtypes")
			Class craftMetaBook = getCraftBukkitClass("inventory.CraftMetaBook");

            @SuppressWarnings("unchecked")
			List<Object> pages;
            try {
                pages = (List<Object>) craftMetaBook.getDeclaredField("pages").get(bm);
            } catch (ReflectiveOperationException ex) {
                ex.printStackTrace();
                return;
            }

            book.setItemMeta(bm);

            if (bookFile.isString("Title") && bookFile.isString("Author")) {
                bm.setTitle(format(player,bookFile.getString("Title")));
                bm.setAuthor(format(player,bookFile.getString("Author")));
            } else {
                bm.setTitle("");
                bm.setAuthor("");
            }



            for (Object page : getPages(player, bookFile)) {
                pages.add(page);
            }
            book.setItemMeta(bm);
            
            player.getInventory().addItem(book);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one server chat component per key under pages, in the section's key order; a missing
     * pages section or any error is printed and yields the pages built so far.
     */
    public static List<Object> getPages(Player player, FileConfiguration book) {

        List<Object> pages = new ArrayList<>();
        try {

            ArrayList<String> jsonVariables = new ArrayList<>();
            for (String page : book.getConfigurationSection("pages").getKeys(false)) {
                // Cleared for each page so tokens found on one page are not replaced on the next.
                jsonVariables.clear();
                List<String> content = book.getStringList("pages." + page);
                String ser = "";
                // Each line is colour-translated and followed by a newline, so lines "Hi" and
                // "{shop}" give "Hi\n{shop}\n"; on the PlaceholderAPI path the text built so far
                // is run through placeholders again on every line.
                for (String cont : content) {
                    ser = ChatColor.translateAlternateColorCodes('&', ser);
                	
                	
                if (plugin.checkPAPI()) {
                	cont = ChatColor.translateAlternateColorCodes('&', cont);
                	ser = PlaceholderAPI.setPlaceholders(player, ser) + PlaceholderAPI.setPlaceholders(player, cont) + "\n";
                } else {
                	cont = ChatColor.translateAlternateColorCodes('&', cont);
               		ser += cont + "\n";
                }
                    	
                }
                TextComponent ser1 = new TextComponent("");
                ArrayList<Object> obj = new ArrayList<>();
                // Words are split on whitespace, comma, period, hyphen and newline, so a name
                // containing any of these is broken apart and never recognised, while "Visit
                // {shop}." still yields "shop".
                for (String word : ser.split("\\s|,|\\.|-|\n")) {
                    try {
                        // Null when the word has no {…} pair; only the first pair in a word
                        // counts, and a name found twice is listed twice.
                        String name = StringUtils.substringBetween(word, "{", "}");
                        if (name != null) {
                            jsonVariables.add(name);
                        }
                    }
                    catch (StringIndexOutOfBoundsException e) {
                      
                    }
                }

                // Only names that have both a section and a TEXT entry are replaced; the rest stay
                // as literal text. obj alternates the literal token and its component, the layout
                // complexReplace expects.
                for (String json : jsonVariables) {
                    if (checkJson(json, book)) {
                        obj.add("{" + json + "}");
                        obj.add(getJson(player, json, book));
                    }
                }
                if (!obj.isEmpty()) {
                    complexReplace(ser1, ser, obj.toArray());
                } else {
                    ser1.addExtra(ser);
                }
                    // The Bungee component is serialised to JSON and parsed back by the server's
                    // own serializer (static method a), so the result can go straight into the
                    // CraftMetaBook page list.
                    Class componentSerializer = getNMSClass("IChatBaseComponent$ChatSerializer");
                    
                    Object newbc = componentSerializer.getDeclaredMethod("a", String.class).invoke(null, ComponentSerializer.toString(ser1));
                      

                pages.add(newbc);
            } 
            return pages;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pages;
    }
    
    /**
     * Appends str to builder with each token swapped for its component. edits must hold an even
     * number of entries alternating token and TextComponent, or the pair loop indexes out of
     * range. Example: "A {x} B" with ["{x}", c] appends "A ", c, " B".
     */
    private static void complexReplace(TextComponent builder, String str, Object[] edits) {
        if ((edits == null) || (edits.length == 0)) {
            builder.addExtra(str);
            return;
        }
        Map<String, TextComponent> replacements = new HashMap<>();

        String[] vars = new String[edits.length / 2];
        int j = 0;
        // Walks the pairs from the end, so vars lists the tokens in reverse; when two tokens start
        // at the same index, the one earlier in vars is used.
        for (int i = edits.length; i > 0; i -= 2) {
            String variable = String.valueOf(edits[i - 2]);
            vars[j] = variable;
            TextComponent replacement = (TextComponent)edits[i - 1];
            replacements.put(variable, replacement);
            j++;

        }

        int last = 0;

        int index;
        // indexOfAny gives the earliest position of any token; each pass cuts the matched token
        // out of str, so the loop ends once none remain.
        while ((index = StringUtils.indexOfAny(str, vars)) != -1)
        {
            String start = str.substring(index);

            TextComponent replacement = null;
            for (String variable : vars) {
                if (start.startsWith(variable)) {
                    replacement = replacements.get(variable);
                    // Text between the previous replacement and this token is emitted first; last
                    // stays aligned because the token is removed from str rather than skipped
                    // over.
                    builder.addExtra(str.substring(last, index));
                    str = str.substring(0, index) + str.substring(index + variable.length());

                    break;
                }
            }
            // Throws IllegalArgumentException if no token starts at the position indexOfAny
            // reported.
            Validate.isTrue(replacement != null, "Unexpected error. Cannot find reference to replacement of complex component: " + str + " Start: " + start);

            builder.addExtra(replacement);
            last = index;
        }
        if (last < str.length()) {
            builder.addExtra(str.substring(last));
        }
    }

    /**
     * Colours the text with ColorManager, then resolves PlaceholderAPI placeholders for p when
     * PlaceholderAPI is available.
     */
    public static String format(Player p, String s) {
        s = ColorManager.colorize(s);
        if (plugin.checkPAPI()) {
            s = PlaceholderAPI.setPlaceholders(p, s);
        }
        return s;
    }
    
    /**
     * True only when the book has both the path and path.TEXT, so "shop" needs a shop entry with a
     * TEXT key under it.
     */
    public static boolean checkJson(String str, FileConfiguration book) {
        if (book.contains(str) && book.contains(str + ".TEXT")) {
            return true;
        }
        return false;
    }

    /**
     * Builds one component from section s: TEXT becomes the visible text and HOVER_TEXT a tooltip,
     * both formatted for p when the page is built. Under CLICK_EVENT, RUN_COMMAND, CHANGE_PAGE and
     * OPEN_URL each replace the click event set before them, so if several are present the last of
     * these three in that order is kept. Without TEXT an empty component comes back.
     */
    public static TextComponent getJson(Player p, String s, FileConfiguration bookFile) {
        TextComponent page = new TextComponent("");
        if ((bookFile.getString(s) != null) && (bookFile.getString(s + ".TEXT") != null)) {
            String text = bookFile.getString(s + ".TEXT");
            page.addExtra(format(p, text));

            if (bookFile.getString(s + ".HOVER_TEXT") != null) {
                String hover = bookFile.getString(s + ".HOVER_TEXT");
                page.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(format(p, hover)).create()));
            }

            if (bookFile.getString(s + ".CLICK_EVENT") != null) {
                if (bookFile.getString(s + ".CLICK_EVENT.RUN_COMMAND") != null) {
                    String runCommand = bookFile.getString(s + ".CLICK_EVENT.RUN_COMMAND");
                    page.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, format(p, runCommand)));
                }
                if (bookFile.getString(s + ".CLICK_EVENT.CHANGE_PAGE") != null) {
                    String changePage = bookFile.getString(s + ".CLICK_EVENT.CHANGE_PAGE");
                    page.setClickEvent(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, format(p, changePage)));
                }
                if (bookFile.getString(s + ".CLICK_EVENT.OPEN_URL") != null) {
                    String openUrl = bookFile.getString(s + ".CLICK_EVENT.OPEN_URL");
                    page.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, format(p, openUrl)));
                }
                if (bookFile.getString(s + ".CLICK_EVENT.SEND_MSG_TO_PLAYER") != null) {
                    String msg = bookFile.getString(s + ".CLICK_EVENT.SEND_MSG_TO_PLAYER");
                    // The message is formatted at click time for the player who clicked, not for
                    // p.
                    ClickEventCallback.runCodeOnClick(page, (player) -> {
                        player.sendMessage(format(player, msg));
                    });
                }
                if (bookFile.getString(s + ".CLICK_EVENT.RUN_COMMAND_AS_CONSOLE") != null) {
                    String command = bookFile.getString(s + ".CLICK_EVENT.RUN_COMMAND_AS_CONSOLE");
                    // Runs from the console sender, with placeholders resolved for the clicking
                    // player.
                    ClickEventCallback.runCodeOnClick(page, (player) -> {
                        Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), format(player, command));
                    });
                }
            }
            return page;
        }

        return page;
    }
    
    /**
     * Resolves a class in the version-specific server package; a missing class is printed and null
     * is returned, so the caller's reflective call then fails.
     */
    private static Class<?> getNMSClass(String name) {
        try {
            return Class.forName("net.minecraft.server." + getVersion() + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    

    private static Class<?> getCraftBukkitClass(@SuppressWarnings("SameParameterValue") String name) {
        try {
            return Class.forName("org.bukkit.craftbukkit." + getVersion() + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    

    private static String getVersion() {
        // Takes the fourth package segment of the server class: "org.bukkit.craftbukkit.v1_12_R1"
        // gives "v1_12_R1"; a shorter package name throws an index error.
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }

    
    
    

}
