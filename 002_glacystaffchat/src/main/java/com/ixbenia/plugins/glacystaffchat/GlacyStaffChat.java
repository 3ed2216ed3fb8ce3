/*
 * Runs a staff chat that only online players holding glacy.staffchat, or ops, can read. At enable
 * it writes the default config, optionally runs the update check once, and registers the chat
 * listener, which gets this plugin so it can read config and call doChat. onCommand branches on
 * the typed alias. /tho adds or removes the sender's name in the shared toggledStaffChat list,
 * which the listener checks on every chat message. /ho and redirected chat both end in doChat, and
 * /gsc gives info, help, config reload and the updateChecker setting. Colour settings are reread
 * from config on each call.
 */
package com.ixbenia.plugins.glacystaffchat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyStaffChat extends JavaPlugin implements Listener{
	
	/**
	 * Holds player names, not Player objects. A name is present while that player's ordinary chat
	 * is redirected to staff chat; /tho adds and removes it, and the listener removes it once the
	 * permission is gone. Synchronized, as the listener runs on the chat thread and /tho on the
	 * main thread.
	 */
	public static List<String> toggledStaffChat = Collections.synchronizedList(new ArrayList<String>());
	protected Logger log;
	/**
	 * Shown in the enable and disable log lines and in the /gsc info reply.
	 */
	public static String version = "1.0.3";
	protected GlacyUpdateChecker updateChecker;
	Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("Glacy Staff Chat");
	
	@Override
	public void onEnable(){
		log = this.getLogger();
		log = Logger.getLogger("Minecraft");
		// saveDefaultConfig writes the bundled config.yml only when no file exists, so the prefix
		// and colour keys read later are present on a first run.
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();
		// The update check is read only here, so changing updateChecker through /gsc uc takes
		// effect at the next enable.
		boolean allowUpdate = getConfig().getBoolean("updateChecker");
		if (allowUpdate) {
	    	updateChecker = new GlacyUpdateChecker(this, "http://dev.bukkit.org/bukkit-plugins/glacy/files.rss");
	    	if (updateChecker.updateNeeded()) {
	    		log.info("A new version is available: " + updateChecker.getVersion());
	    		log.info("Get it from: " + updateChecker.getLink());
	    	}
	    }
	    else {
	    	log.info("[Glacy Staff Chat] The update checker is currently turned off, you will not be notified of any updates.");
	    }
		this.getServer().getPluginManager().registerEvents(new GlacyStaffChatListener(this), this);
		log.info("Glacy Staff Chat " + version + " has been enabled");
	}
	
	@Override
	public void onDisable(){
		log.info("Glacy Staff Chat " + version + " has been disabled");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String alias, String[] args){

		// Read per command, so values changed by /gsc reload apply at once;
		// translateAlternateColorCodes turns "&c" style codes into real colour codes.
		String prefix = getConfig().getString("prefix");
		String msgColor = getConfig().getString("msgColor");
		String gscMsgColor = getConfig().getString("gscMsgColor");
		String valueColor = getConfig().getString("valueColor");
		
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		
		// The alias the sender typed is compared case-insensitively, and an alias matching none of
		// the three branches falls through to return false.
		if (alias.equalsIgnoreCase("tho")){
			// The console has no ordinary chat to redirect, so /tho from it is accepted silently.
			if (cs instanceof Player){
				Player player = (Player) cs;
				if (cs.hasPermission("glacy.staffchat") || player.isOp()){
						// Toggles the name: a present name is removed (off) and an absent one
						// added (on), so two /tho calls in a row restore the first state.
						if (toggledStaffChat.contains(player.getName())){
							toggledStaffChat.remove(player.getName());
							cs.sendMessage(prefix + gscMsgColor + " Toggled speaking in Glacy Staff Chat " + valueColor + "off" + gscMsgColor + ".");
							return true;
						}else if (!toggledStaffChat.contains(player.getName())){
							toggledStaffChat.add(player.getName());
							cs.sendMessage(prefix + gscMsgColor + " Toggled speaking in Glacy Staff Chat " + valueColor + "on" + gscMsgColor + ".");
							return true;
						}
				}else{
					cs.sendMessage(prefix + gscMsgColor + " You do not have permission to perfom this command!");
					return true;
				}
			}else{
				return true;
			}
		}
		
		if (alias.equalsIgnoreCase("ho")){
			if (cs instanceof Player) {
				Player player = (Player) cs;
				if (cs.hasPermission("glacy.staffchat") || player.isOp()){
					// An empty /ho is refused rather than broadcasting a blank line.
					if (args.length == 0){
						cs.sendMessage(prefix + gscMsgColor + " You did not enter a message!");
						return true;
					}
					String message = getThoseArgs(args, 0);
					// Every "&" becomes a section sign, so a player's colour codes show in colour,
					// and a literal ampersand does too.
					message = message.replace("&", "§");
					doChat(cs.getName(), message);
					return true;
				}else{
					cs.sendMessage(prefix + gscMsgColor + " You don't have permission to talk in Staff Chat");
					return true;
				}
			}else{
				// The console path has no permission or empty check, so "/ho" alone broadcasts an
				// empty message. It uses "*" as its colour marker and speaks as "Console", which
				// doChat shows as the plain name.
				String message = getThoseArgs(args, 0);
				message = message.replace("*", "§");
				doChat("Console", message);
				return true;
			}
		}
		
		if (alias.equalsIgnoreCase("gsc")){
			// With no arguments, /gsc answers any sender, without a permission check.
			if (args.length == 0){
				cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Version " + valueColor + version );
				cs.sendMessage(gscMsgColor + " Glacy Staff Chat is a plugin that is being actively developed " +
						"by ExampleDev.");
				cs.sendMessage(gscMsgColor + " The plugin allows for quick and swift communication between all " +
						"online staff members without members seeing any of the messages");
				cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " For a list of all commands with your " +
						"permissions, type " + valueColor + "/gsc help");
				return true;
			}else if (args[0].equalsIgnoreCase("help")){
				cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Available commands:");
				// Without the permission or op, only the header is sent, and control falls through
				// to return false.
				if (cs.hasPermission("glacy.staffchat") || cs.isOp()){
					cs.sendMessage(valueColor + "/ho <message>" + gscMsgColor + " -- Sends a message on staff chat");
					cs.sendMessage(valueColor + "/tho" + gscMsgColor + " -- Toggles speaking in only staff chat or " +
							"only global chat.");
					cs.sendMessage(valueColor + "/gsc" + gscMsgColor + " -- Provides general information about Glacy Staff Chat.");
					cs.sendMessage(gscMsgColor + "Available args for " + valueColor + "/gsc" + gscMsgColor + ":");
					if (cs.hasPermission("glacy.staffchat.config.reload")){
						cs.sendMessage(valueColor + "/gsc rl" + gscMsgColor + "       |");
						cs.sendMessage(valueColor + "/gsc reload " + gscMsgColor + "|]---[ Reloads the config.");
						cs.sendMessage(valueColor + "/gsc r" + gscMsgColor + "        |");
					}
					if (cs.hasPermission("glacy.staffchat.config.uc")){
						cs.sendMessage(valueColor + "/gsc uc" + gscMsgColor + " -- Checks if the updateChecker is on or not");
					}
					return true;
				}
			}else if (args[0].equalsIgnoreCase("rl") || args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("r")) {
				if(cs.hasPermission("glacy.staffchat.config.reload") || cs.isOp()){
					cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Reloading config...");
					// Since every handler rereads config per call, reloaded colours and prefix
					// apply to the next message.
					this.reloadConfig();
					cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Config reloaded.");
					return true;
				}else{
					cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " You do not have permission to do that!");
					return true;
				}
			}else if (args[0].equalsIgnoreCase("uc")) {
				if(cs.hasPermission("glacy.staffchat.config.uc") || cs.isOp()){
					// Exactly two arguments sets the value. Any other count reports the current
					// one, so "/gsc uc true extra" only reports.
					if (args.length == 2){
						if (args[1].equalsIgnoreCase("false")){
							getConfig().set("updateChecker", false);
							// Saved to disk so the choice persists, though the check itself only
							// runs at enable.
							saveConfig();
							cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Successfully set updateChecker to " + valueColor + "false" + gscMsgColor + ".");
							return true;
						}else  if (args[1].equalsIgnoreCase("true")){
							getConfig().set("updateChecker", true);
							saveConfig();
							cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Successfully set updateChecker to " + valueColor + "true" + gscMsgColor + ".");
							return true;
						}else{
							cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " Invalid argument, was expecting either true or false.");
							return true;
						}
					}else{
						boolean updtchck = getConfig().getBoolean("updateChecker");
						String updtchckString = String.valueOf(updtchck);
						cs.sendMessage(ChatColor.AQUA + "[Glacy]" + gscMsgColor + " updateChecker is on: " + valueColor + updtchckString);
						return true;
					}
					
				}else{
					cs.sendMessage(prefix + gscMsgColor + " You do not have permission to do that!");
					return true;
				}
			}
		}
		// Reached for an unmatched alias, an unknown /gsc argument, or help without permission;
		// Bukkit then shows the command's usage.
		return false;
	}
	
	/**
	 * Broadcasts one line built from the prefix, the speaker's display name, and the message,
	 * which callers have already colour-translated. The name is looked up as a player name, so
	 * only real player names get a display name.
	 */
	public void doChat(String name, String message){
		String prefix = getConfig().getString("prefix");
		String msgColor = getConfig().getString("msgColor");
		String gscMsgColor = getConfig().getString("gscMsgColor");
		
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		
		// Exact lookup by name gives null for "Console", which has no player, even while a player
		// whose name starts with it is online.
		Player chatter = Bukkit.getServer().getPlayerExact(name);
		// The console has no player object, so fall back to the plain name
		String displayName = chatter != null ? chatter.getDisplayName() : name;
		
		// Recipients are chosen per call by permission or op, so the speaker sees their own line
		// only if they qualify; the console is not among the online players.
		for (Player p : Bukkit.getServer().getOnlinePlayers()){
			if (p.hasPermission("glacy.staffchat") || p.isOp()){
				p.sendMessage(prefix + " " + displayName + msgColor + ": " + gscMsgColor + message);
			}
		}
		
	}
	
	/**
	 * Joins the arguments from start onward with single spaces: ["hi","all"] from 0 gives "hi
	 * all", from 1 gives "all", and a start at or past the length gives "".
	 */
	public static String getThoseArgs(String args[], int start){

	    StringBuilder bldr = new StringBuilder();

	    for(int i=start;i<args.length;i++){
	        if(i != start)
	            bldr.append(" ");
	        bldr.append(args[i]);
	    }

	    return bldr.toString();
	}
}
