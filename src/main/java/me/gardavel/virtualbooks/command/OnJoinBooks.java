/*
 * Opens or gives a configured book to players shortly after they join, picking the book named by
 * on-join-book for returning players and by on-first-join-book for first-time players. The Books
 * folder listing is taken once, when the class is initialised, and each check and open method
 * scans it for a .yml file whose full name matches the config value. The physical flags choose
 * giving over displaying, and the server version chooses CommandHandlerReflect for 1.12 R1 and
 * older or CommandHandler for newer versions, always through a task delayed by 40 ticks.
 */
package me.gardavel.virtualbooks.command;

import java.io.File;

import me.gardavel.virtualbooks.Main;
import me.gardavel.virtualbooks.files.FileManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class OnJoinBooks implements Listener{

	/**
	 * Used only as the owner of the scheduled tasks; set by the constructor.
	 */
	private static Main plugin;

    public OnJoinBooks(Main plugin) {
		OnJoinBooks.plugin = plugin;
		
	}
    
    /**
     * Evaluated when the class loads, so the plugin named VirtualBooks must already be loaded, and
     * books added to the folder later are not in this snapshot.
     */
    private static File[] files = new File(Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getDataFolder() 
    		+ File.separator + "Books").listFiles();
    
    
    @EventHandler
    public void onJoin(PlayerJoinEvent e) throws InterruptedException {
    	
    	
    	
    	// hasPlayedBefore is false on a player's first join, which routes to the first-join book.
    	if (e.getPlayer().hasPlayedBefore()) {
    		
    		if (checkOnJoinBook()) {
    			openJoinBook(e.getPlayer());
        		
        	}
    		
    	} else {
    		if (checkOnFirstJoinBook()) {
    			openFirstJoinBook(e.getPlayer());
        		
        	}
    		
    	}
    	
    	
    }
    
    /**
     * True when some .yml file in the snapshot has a name equal, ignoring case, to on-join-book
     * with the extension included, for example "welcome.yml".
     */
    public boolean checkOnJoinBook() {
    	
    	for (File file : files) {
			
			if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
				
				if (Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getConfig().getString("on-join-book").equalsIgnoreCase(file.getName())) {
					return true;
				}
			}
    	
    	}
    	
    	return false;
    }
    
    /**
     * Same scan as checkOnJoinBook, matched against on-first-join-book.
     */
    public boolean checkOnFirstJoinBook() {
    	

    	 for (File file : files) {
 			
 			if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
 				
 				if (Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getConfig().getString("on-first-join-book").equalsIgnoreCase(file.getName())) {
 					return true;
 				}
 			}
    	 
     	} 
    	return false;
    }
    /**
     * Returns the text after the last dot, or "" when there is no dot or the last dot is the first
     * character, so "rules.yml" gives "yml" and ".yml" gives "".
     */
    private static String getFileExtension(File file) {
        String fileName = file.getName();
        if(fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
        return fileName.substring(fileName.lastIndexOf(".")+1);
        else return "";
      }
    
  /**
   * Reads the minor number from the version: v1_12_R1 gives 12 and returns true, v1_13_R2 gives 13
   * and returns false, v1_8_R3 gives 8 and returns true.
   */
  private static boolean checkIfReflectionNeeded() {
        
        int num = Integer.parseInt(getServerVersion().split("_")[1]);
        if (num >= 12 && !getServerVersion().equalsIgnoreCase("v1_12_R1")) {
            return false;
        } else {
            return true;
        }

    }
    private static String getServerVersion() {
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }
    
    
    
    /**
     * Schedules the action for each matching file; FileManager.getBook runs inside the task, so
     * the book is loaded 40 ticks, two seconds at the normal 20 ticks per second, after the join.
     */
    public static void openFirstJoinBook(Player p) {
    	for (File file : files) {
    		if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
    			if (Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getConfig().getString("on-first-join-book").equalsIgnoreCase(file.getName())) {
    				
    								// True gives the book as an inventory item; false only
    								// displays it.
    								boolean isPhysical = Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getConfig().getBoolean("physical-on-first-join-book");
    				if (!isPhysical) {
    					if (checkIfReflectionNeeded()) {
    				    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandlerReflect.openBook(p ,FileManager.getBook(file));
                                }
                              },40L);
    				    } else {
    				    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandler.openBook(p ,FileManager.getBook(file));
                                }
                              },40L);
    				    }
    				} else {
    					if (checkIfReflectionNeeded()) {
                			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandlerReflect.giveBook(p ,FileManager.getBook(file));
                                }
                              },40L);
                		} else {
                			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandler.giveBook(p ,FileManager.getBook(file));
                                }
                              },40L);
                		}
    				}
    				
    				
    				
                        	
    			}
    		}
    		
    	}
    	
    }
    
/**
 * Counterpart for returning players, driven by on-join-book and physical-on-join-book with the
 * same version choice and 40-tick delay.
 */
public static void openJoinBook(Player p) {
    	
    	for (File file : files) {
    		if (getFileExtension(file).equalsIgnoreCase("yml") && !file.getName().equalsIgnoreCase("config")) {
    			if (Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getConfig().getString("on-join-book").equalsIgnoreCase(file.getName())) {
    				
                		
    				boolean isPhysical = Bukkit.getServer().getPluginManager().getPlugin("VirtualBooks").getConfig().getBoolean("physical-on-join-book");
    				if (!isPhysical) {
    					if (checkIfReflectionNeeded()) {
                			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandlerReflect.openBook(p ,FileManager.getBook(file));
                                }
                              },40L);
                		} else {
                			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandler.openBook(p ,FileManager.getBook(file));
                                }
                              },40L);
                		}
    				} else {
    					if (checkIfReflectionNeeded()) {
                			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandlerReflect.giveBook(p ,FileManager.getBook(file));
                                }
                              },40L);
                		} else {
                			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                  CommandHandler.giveBook(p ,FileManager.getBook(file));
                                }
                              },40L);
                		}
    				}
    				
                    	}
    			}
    		}
    	
    	
    }
    
   
}
