/*
 * Runs a staff-only chat channel on a Bukkit server. The ho command sends one message to the
 * channel, and tho switches a player into a mode where their ordinary chat goes there instead.
 * Both paths end in doChat, which sends the line to every online player who holds the receive
 * permission or is op. The toggled names live in one in-memory list that the command handler and
 * the chat listener share. In offline mode the plugin disables itself before the listener is
 * registered, so no chat is redirected.
 */
package com.ixbenia.plugins.glacy;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Glacy extends JavaPlugin implements Listener {
	
	/**
	 * Holds player names rather than Player objects, so the checks in onCommand and onChat compare
	 * names by exact String equality.
	 */
	public ArrayList<String> toggledGlacyStaffChat = new ArrayList<String>();
	public void onEnable() {
		
		if(Bukkit.getServer().getOnlineMode() == false) {
			logWarn("Your server is in offline mode!");
			logWarn("Glacy Staff Chat does not support offline mode.");
			logWarn("Stopping...");
			
			// The return keeps the listener from being registered once the plugin has disabled
			// itself.
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
        
		PluginManager pm = getServer().getPluginManager();
		
		// Event Registers
		pm.registerEvents(this, this);
	}
	
	public void onDisable() {
		logInfo(ChatColor.DARK_RED  + "Glacy Staff Chat disabled.");
	}
	
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args) {
		// Dispatch goes by the label typed, so only tho and ho (in any letter case) are handled,
		// and any other label falls through to return false.
		if(alias.equalsIgnoreCase("tho")) {
			if(cs instanceof Player) {
				Player player = (Player) cs;
			if(cs.hasPermission("glacystaffchat.toggle") || player.isOp()) {
				// A name already in the list is removed, otherwise it is added, so each use flips
				// the mode.
				if(toggledGlacyStaffChat.contains(player.getName())) {
					toggledGlacyStaffChat.remove(player.getName());
					cs.sendMessage("§dSTAFF:§e Toggled speaking in Glacy Staff Chat off");
					return true;
				}
				if(!toggledGlacyStaffChat.contains(player.getName())) {
					toggledGlacyStaffChat.add(player.getName());
				    cs.sendMessage("§dSTAFF:§e Toggled speaking in Glacy Staff Chat on");
				    return true;
			   }
				cs.sendMessage("§dSTAFF:§e Error! Error! Errors raining from the sky! Error! Error!");
				return true;
			}
			cs.sendMessage("§dSTAFF:§e You do not have permission to perfom this command!");
			return true;
			}
			else{
				// From the console, tho only writes a log line and changes no state.
				getLogger().info("§dSTAFF:§e This command can only be used in-game:(");
				return true;
			}
		}
		if(alias.equalsIgnoreCase("ho")) {
			if(cs instanceof Player) {
			Player player = (Player) cs;
			if(cs.hasPermission("glacystaffchat.send") || player.isOp()) {
				// With no arguments the message is an empty string and is still broadcast.
				String message = getThooseArgs(args, 0);
				if(player.hasPermission("glacystaffchat.color") || player.isOp()) {
						message = message.replace("&", "§");
				}
				doChat(cs.getName(), message);
				return true;
				}
			cs.sendMessage(ChatColor.LIGHT_PURPLE + "STAFF:" + ChatColor.YELLOW + "You don't have permission to talk in Staff Chat");
			return true;
			 }
			else{
				String message = getThooseArgs(args, 0);
				// Console messages use * as the colour prefix instead of &, with no permission
				// check.
				message = message.replace("*", "§");
				doChat("Console", message);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * HIGHEST runs after handlers of lower priority, so cancelling here stops the normal public
	 * broadcast of the redirected line.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(PlayerChatEvent event){
		Player player = event.getPlayer();
		if(toggledGlacyStaffChat.contains(player.getName())) {
			if(player.hasPermission("glacystaffchat.send") || player.isOp()) {
		        String chat = event.getMessage();
		        if(player.hasPermission("glacystaffchat.color") || player.isOp()) {
				    chat = chat.replace("&", "§");
		        }
		        doChat(player.getName(), chat);
		        event.setCancelled(true);
		        return;
		
	    }
	      // A toggled player without the send permission is taken out of the mode; this event is
	      // not cancelled, so the line still reaches public chat.
	      player.sendMessage(ChatColor.LIGHT_PURPLE + "STAFF: " + ChatColor.YELLOW + "You don't have permission to talk in Staff Chat");
	      toggledGlacyStaffChat.remove(player.getName());
	}

	}
	public static void doChat(String name, String message) {
	    Player chatter = Bukkit.getServer().getPlayerExact(name);
	    // The console has no player, so its plain name is shown instead, even while a player whose
	    // name starts with it is online
	    String displayName = chatter != null ? chatter.getDisplayName() : name;
	    for (Player p : Bukkit.getServer().getOnlinePlayers()) {
		    // Senders get their own line back only if they also hold the receive permission or are
		    // op.
		    if(p.hasPermission("glacystaffchat.recieve") || p.isOp()) {
			    p.sendMessage(ChatColor.LIGHT_PURPLE + "STAFF: " + displayName + ChatColor.LIGHT_PURPLE + ": " + ChatColor.YELLOW + message);
		}
	  }
	}
	 /**
	  * Joins args from start onward with single spaces, for example [hi, all] from 0 gives "hi
	  * all"; a start at or past the length yields an empty string.
	  */
	 public static String getThooseArgs(String[] args, int start)
	  {
	    StringBuilder bldr = new StringBuilder();
	    for (int i = start; i < args.length; i++)
	    {
	      if (i != start) {
	        bldr.append(" ");
	      }
	      bldr.append(args[i]);
	    }
	    return bldr.toString();
	  }
    public void logInfo(String log) {
    	
    	getLogger().info(log);
    }
    public void logWarn(String log) {
    	getLogger().warning(log);
    }
}
