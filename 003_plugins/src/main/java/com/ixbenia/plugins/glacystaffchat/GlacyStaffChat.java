/*
 * Runs a staff-only chat channel as a Bukkit plugin. On enable it loads the config, runs the
 * update checker if the config allows it, and registers the chat listener, then it serves three
 * typed commands. /ho sends one message to staff. /tho adds or removes the sender's name in the
 * shared toggledStaffChat list, which the listener reads to divert that player's ordinary chat.
 * /gsc shows info and help, reloads the config, or reads and sets the updateChecker flag. Every
 * message goes out through the listener's static doChat, so commands and diverted chat share one
 * delivery path and one permission rule: glacy.staffchat or operator.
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

public class GlacyStaffChat extends JavaPlugin implements Listener {

	/**
	 * Names of players whose normal chat goes to staff chat. The listener reads it too. The
	 * contains checks in /tho keep each name in it at most once. Synchronized, as the listener runs
	 * on the chat thread and /tho on the main thread.
	 */
	public static List<String> toggledStaffChat = Collections.synchronizedList(new ArrayList<String>());
	protected Logger log;
	/**
	 * Appended to the enable and disable log lines and shown by /gsc.
	 */
	public static String version = "1.0.2";
	
	protected GlacyUpdateChecker updateChecker;
	
	Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("Glacy Staff Chat");

	public void onEnable() {
		log = this.getLogger();
		log = Logger.getLogger("Minecraft");

		// Copying defaults first lets getConfig fall back to the bundled values for any key the
		// file lacks, and saveDefaultConfig then writes config.yml only when it does not exist
		// yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		
		// The flag is read only here, so changing it through /gsc uc or /gsc reload takes effect
		// at the next enable; getBoolean yields false when the key is found nowhere.
		boolean allowUpdate = getConfig().getBoolean("updateChecker");
		
		if(allowUpdate == true){
		this.updateChecker = new GlacyUpdateChecker(this,
				"http://dev.bukkit.org/bukkit-plugins/glacy/files.rss");
		if (this.updateChecker.updateNeeded()) {
			this.log.info("A new version is available: "
					+ this.updateChecker.getVersion());
			this.log.info("Get it from: " + this.updateChecker.getLink());
		}
		}
		else{
			log.info("[Glacy Staff Chat] The update checker is currently turned off, you will not be notified of any updates.");
		}
		
		// Without this registration /tho still edits the list, but ordinary chat is never
		// diverted.
		getServer().getPluginManager().registerEvents(
				new GlacyStaffChatListener(this), this);
		this.log.info("Glacy Staff Chat " + version + " has been enabled");

	}

	public void onDisable() {
		this.log.info("Glacy Staff Chat " + version + " has been disabled");
	}

	/**
	 * Dispatch compares the label the sender typed, ignoring case, rather than the registered
	 * command, so any label other than tho, ho or gsc reaches the final return false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String alias, String[] args) {

		if (alias.equalsIgnoreCase("tho")) {
			// The console and other non-player senders get no reply, and the command still counts
			// as handled.
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (sender.hasPermission("glacy.staffchat")
						|| player.isOp()) {
					// Membership decides the direction: a name that is present is removed (off)
					// and an absent one is added (on), so each call flips the state, and two /tho
					// in a row leave the list as it was.
					if (toggledStaffChat.contains(player.getName())) {
						toggledStaffChat.remove(player.getName());
						sender.sendMessage(ChatColor.AQUA + "STAFF: "
								+ ChatColor.DARK_AQUA
								+ "Toggled speaking in Glacy Staff Chat off");
						return true;
					}

					if (!toggledStaffChat.contains(player.getName())) {
						toggledStaffChat.add(player.getName());
						sender.sendMessage(ChatColor.AQUA + "STAFF: "
								+ ChatColor.DARK_AQUA
								+ "Toggled speaking in Glacy Staff Chat on");
						return true;
					}

				}
				// Reached only when the sender has neither the permission nor operator status,
				// because both toggle branches return.
				sender.sendMessage(ChatColor.AQUA + "STAFF: "
						+ ChatColor.DARK_AQUA
						+ "You do not have permission to perfom this command!");
				return true;

			} else {
				return true;
			}

		}
		if (alias.equalsIgnoreCase("ho")) {
			String chat;
			if (sender instanceof Player) {
				
				Player player = (Player) sender;
				if (!sender.hasPermission("glacy.staffchat")
						&& !player.isOp()) {
					sender.sendMessage(ChatColor.AQUA + "STAFF: "
							+ ChatColor.DARK_AQUA
							+ "You don't have permission to talk in Staff Chat");
					return true;
				} else {
					// For a player, an empty /ho is refused before any message is built.
					if (args.length == 0) {
						sender.sendMessage(ChatColor.AQUA + "STAFF: "
								+ ChatColor.DARK_AQUA
								+ "You did not enter a message!");
						return true;
					}

					// getThoseArgs rejoins the split words with single spaces, and then every
					// ampersand becomes the section sign, so '&c' turns into a color code and a
					// plain ampersand in the text changes as well.
					chat = getThoseArgs(args, 0);
					chat = chat.replace("&", "§");
					GlacyStaffChatListener.doChat(sender.getName(), chat);
					return true;
				}

			} else {
				// Non-player senders use '*' as the color code prefix
				chat = getThoseArgs(args, 0);
				chat = chat.replace("*", "§");
				GlacyStaffChatListener.doChat("Console", chat);
				return true;
			}

		}

		if (alias.equalsIgnoreCase("gsc")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.AQUA + "STAFF:"
						+ ChatColor.DARK_AQUA + " Version " + ChatColor.GOLD
						+ version);
				sender.sendMessage(ChatColor.DARK_AQUA
						+ "Glacy Staff Chat is a plugin that is being actively developed by PolarMaple.");
				sender.sendMessage(ChatColor.DARK_AQUA
						+ "The plugin allows for quick and swift communication between all online staff members without members seeing any of the messages");
				sender.sendMessage(ChatColor.AQUA + "STAFF:"
						+ ChatColor.DARK_AQUA
						+ " For a list of all commands with your permissions, type "
						+ ChatColor.GOLD + "/gsc help");
				return true;
			} else {
				if (args[0].equalsIgnoreCase("help")) {
					sender.sendMessage(ChatColor.AQUA + "STAFF: "
							+ ChatColor.DARK_AQUA + "Available commands:");
					// Without this permission the sender sees only the header line, then falls
					// through the checks below, and the method returns false.
					if (sender.hasPermission("glacy.staffchat") || sender.isOp()) {
						sender.sendMessage(ChatColor.GOLD + "/ho <message>"
								+ ChatColor.DARK_AQUA
								+ " -- Sends a message on staff chat");
						sender.sendMessage(ChatColor.GOLD + "/tho"
								+ ChatColor.DARK_AQUA
								+ " -- Toggles speaking in only staff chat or only global chat.");
						sender.sendMessage(ChatColor.GOLD + "/gsc"
								+ ChatColor.DARK_AQUA
								+ " -- Provides general information about Glacy Staff Chat.");
						sender.sendMessage(ChatColor.DARK_AQUA
								+ "Available args for " + ChatColor.GOLD
								+ "/gsc" + ChatColor.DARK_AQUA + ":");
						
						// Each config subcommand is listed only when the sender holds its own
						// permission node; this check has no operator fallback, unlike the one
						// used when the subcommand runs.
						if(sender.hasPermission("glacy.staffchat.config.reload")){
							sender.sendMessage(ChatColor.GOLD + "/gsc rl"
									+ ChatColor.DARK_AQUA + "       |");
							sender.sendMessage(ChatColor.GOLD + "/gsc reload "
									+ ChatColor.DARK_AQUA + "|]---[ Reloads the config.");
							sender.sendMessage(ChatColor.GOLD + "/gsc r"
									+ ChatColor.DARK_AQUA + "        |");
						}
						
						if(sender.hasPermission("glacy.staffchat.config.uc")){
							sender.sendMessage(ChatColor.GOLD + "/gsc uc"
									+ ChatColor.DARK_AQUA + " -- Checks if the updateChecker is on or not");
						}
						
						return true;
					}
				}

				// Three spellings share one branch. reloadConfig rereads the file, but nothing
				// here runs the update check again.
				if (args[0].equalsIgnoreCase("rl")
						|| args[0].equalsIgnoreCase("reload")
						|| args[0].equalsIgnoreCase("r")) {
					if (sender.hasPermission("glacy.staffchat.config.reload") || sender.isOp()) {
						sender.sendMessage(ChatColor.AQUA + "STAFF: "
								+ ChatColor.DARK_AQUA + "Reloading config...");
						this.reloadConfig();
						return true;
					} else {
						sender.sendMessage(ChatColor.AQUA + "STAFF: "
								+ ChatColor.DARK_AQUA
								+ "You do not have permission to do that");
						return true;
					}
				}
				if (args[0].equalsIgnoreCase("uc")) {

					if (sender.hasPermission("glacy.staffchat.config.uc") || sender.isOp()) {
						
						// Exactly two arguments set the flag and save it to disk; any other count,
						// such as '/gsc uc' or '/gsc uc true now', only reports the current value.
						if(args.length == 2){
							
							// Matching ignores case, so 'TRUE' and 'False' both work, and any
							// other word gets the error message.
							if(args[1].equalsIgnoreCase("false")){
								getConfig().set("updateChecker", false);
								saveConfig();
								sender.sendMessage(ChatColor.AQUA + "STAFF: "
										+ ChatColor.DARK_AQUA + "Successfully set updateChecker to " + ChatColor.GOLD + "false" + ChatColor.DARK_AQUA + ".");
								return true;
							}
							if(args[1].equalsIgnoreCase("true")){
								getConfig().set("updateChecker", true);
								saveConfig();
								sender.sendMessage(ChatColor.AQUA + "STAFF: "
										+ ChatColor.DARK_AQUA + "Successfully set updateChecker to " + ChatColor.GOLD + "true" + ChatColor.DARK_AQUA + ".");
								return true;
							}
							else {
								sender.sendMessage(ChatColor.AQUA + "STAFF: "
										+ "Invalid argument, was expecting either true or false.");
								return true;
							}
							
							
						}
						else {
							boolean updtchck = getConfig().getBoolean("updateChecker");
							String updtchckString = String.valueOf(updtchck);
							sender.sendMessage(ChatColor.AQUA + "STAFF: "
									+ ChatColor.DARK_AQUA + "updateChecker is on: " + ChatColor.GOLD + updtchckString);
							return true;
						}
					}
					else {
						sender.sendMessage(ChatColor.AQUA + "STAFF: "
								+ ChatColor.DARK_AQUA
								+ "You do not have permission to do that!");
						return true;
					}
				}
			}
		}
		// Bukkit treats false as unhandled and shows the command's usage text.
		return false;
	}

	/**
	 * Joins args from index start onward with one space between words, e.g. ['hi','all'] from 0
	 * gives 'hi all'; a start at or past the end gives an empty string.
	 */
	public static String getThoseArgs(String[] args, int start) {
		StringBuilder bldr = new StringBuilder();
		for (int i = start; i < args.length; i++) {
			if (i != start)
				bldr.append(" ");
			bldr.append(args[i]);
		}
		return bldr.toString();
	}

}
