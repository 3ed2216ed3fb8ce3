/*
 * Runs a server plugin that lets each player switch their own PvP flag on or off a limited number
 * of times, and lets staff change those limits and the plugin's settings in game. All state lives
 * in the plugin's YAML configuration: global keys such as prefix, msgColor and valueColor, and
 * per-player entries under players.<name> holding pvpOn, togglesLeft and pvpMessages. On enable,
 * the class merges the bundled defaults, optionally runs the update checker and registers a
 * listener that is handed this plugin instance. onCommand then reads and writes those
 * configuration keys for each /pvp subcommand. Every write is followed by saveConfig, so the file
 * on disk keeps up with the in-memory values.
 */
package com.ixbenia.plugins.glacypvp;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class GlacyPvP extends JavaPlugin {

	/**
	 * Assigned only in onEnable and only when the updateChecker setting is true, so it stays null
	 * while checking is off.
	 */
	protected GlacyPvPUpdateChecker updateChecker;
	/**
	 * Static so that other classes can log through the plugin without holding a reference to it;
	 * it is set during onEnable.
	 */
	public static Logger log;
	/**
	 * Resolved when the instance is constructed, by asking the server's plugin manager for a
	 * plugin registered under the name PvP; the lookup returns null when no plugin has that name.
	 */
	Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin("PvP");

	/**
	 * Used only in the disable message; it is a fixed string and is not read from the plugin
	 * descriptor.
	 */
	public String version = "1.0.0";

	/**
	 * Called by the server when the plugin is enabled. It prepares the configuration first,
	 * because the update check reads a configuration key, and only then registers the event
	 * listener.
	 */
	public void onEnable() {
		log = getLogger();
		// This second assignment replaces the plugin logger set just above, so later messages go
		// through the logger named Minecraft, which does not add the plugin tag; that is why each
		// message writes its own bracketed tag.
		log = Logger.getLogger("Minecraft");

		// With copyDefaults on, any key that is in the bundled default config but absent from the
		// loaded file is copied into memory, so reads of those keys find a value.
		this.getConfig().options().copyDefaults(true);
		// Writes the bundled config.yml to the data folder only when no file exists there yet,
		// which leaves an existing file and its edits alone.
		this.saveDefaultConfig();

		boolean allowUpdate = this.getConfig().getBoolean("updateChecker");
		if (allowUpdate) {
			updateChecker = new GlacyPvPUpdateChecker(this,
					"http://dev.bukkit.org/bukkit-plugins/glacy/files.rss");
			// getVersion and getLink are read only after updateNeeded has returned true, and
			// nothing is logged when no update is reported.
			if (updateChecker.updateNeeded()) {
				log.info("[GlacyPvP] A new version is available: "
						+ updateChecker.getVersion());
				log.info("[GlacyPvP] Get it from: " + updateChecker.getLink());
			}
		} else {
			log.info("[GlacyPvP] The update checker is currently turned off, you will not be notified of any updates.");
		}

		// The listener gets this plugin instance, so it shares the same configuration object that
		// onCommand reads and writes.
		GlacyPvPListener listen = new GlacyPvPListener(this);
		getServer().getPluginManager().registerEvents(listen, this);
	}

	public void onDisable() {
		log.info("PvP " + version + " has been disabled");
	}

	/**
	 * Dispatch keys on the alias as typed, so only the label pvp (in any letter case) reaches the
	 * subcommands and any other label returns false. In Bukkit, returning false makes the server
	 * show the command's usage text.
	 */
	public boolean onCommand(CommandSender cs, Command cmd, String alias,
			String[] args) {
		// The prefix and colors are read again on each command, so changes made through /pvp
		// config or a reload show on the very next command without a restart.
		String prefix = getConfig().getString("prefix");
		String msgColor = getConfig().getString("msgColor");
		String valueColor = getConfig().getString("valueColor");
		boolean prefixEnabled = getConfig().getBoolean("prefixEnabled");

		// Turns ampersand codes into the section-sign codes that the client renders. For example,
		// a stored msgColor of &7 becomes the gray color code, and text without valid codes passes
		// through unchanged.
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);

		if (alias.equalsIgnoreCase("pvp")) {
			// Together the two tests hold only when args.length is 0, so this branch handles a
			// bare /pvp and any argument sends control to the subcommand checks below.
			if (args.length <= 1 && args.length != 1) {
				// Per-player data is keyed by the sender's plain name. A missing entry reads as
				// the configured default, or as false for the boolean and 0 for the count when no
				// default exists.
				boolean pvpOn = this.getConfig().getBoolean(
						"players." + cs.getName() + ".pvpOn");
				int tglPlr = this.getConfig().getInt(
						"players." + cs.getName() + ".togglesLeft");
				// Nothing is changed here; the sender only gets a prompt, and the flip and the
				// toggle charge happen in the confirm branch. For example, pvpOn true with
				// togglesLeft 2 asks whether to switch to off.
				if (pvpOn == true && tglPlr > 0) {
					if (prefixEnabled)
						cs.sendMessage(prefix
								+ msgColor
								+ " Are you sure you want to change your pvp status to "
								+ valueColor + "off" + msgColor + "?");
					else
						cs.sendMessage(msgColor
								+ "Are you sure you want to change your pvp status to "
								+ valueColor + "off" + msgColor + "?");
					cs.sendMessage(msgColor + "Type " + valueColor
							+ "/pvp confirm" + msgColor + " to confirm.");
					return true;
				} else if (pvpOn == false && tglPlr > 0) {
					if (prefixEnabled)
						cs.sendMessage(prefix
								+ msgColor
								+ " Are you sure you want to change your pvp status to "
								+ valueColor + "on" + msgColor + "?");
					else
						cs.sendMessage(msgColor
								+ "Are you sure you want to change your pvp status to "
								+ valueColor + "on" + msgColor + "?");
					cs.sendMessage(msgColor + "Type " + valueColor
							+ "/pvp confirm" + msgColor + " to confirm.");
					return true;
				} else if (tglPlr == 0) {
					if (prefixEnabled)
						cs.sendMessage(prefix
								+ msgColor
								+ " Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!");
					else
						cs.sendMessage(msgColor
								+ "Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("changepoints")) {
				// Senders without the permission and without op status match no inner branch, so
				// they fall through to the final return false.
				if (cs.hasPermission("glacy.pvp.changepoints") || cs.isOp()) {
					// The sender may be the console, which has no display name; its name is used
					// for the target's notice instead.
					String senderName = cs instanceof Player ? ((Player) cs).getDisplayName() : cs.getName();
					// Only the form with exactly a name and a number is handled; any other
					// argument count drops to the usage message after this block.
					if (args.length == 3) {
						// Looks up the name among online players; the result is null when no
						// online player matches.
						Player target = cs.getServer().getPlayer(args[1]);
						// instanceof is false for null, so this test doubles as the online check,
						// and names with no online player go to the else branch, which looks at
						// stored data.
						if (target instanceof Player) {
							if (isInteger(args[2])) {
								int i = Integer.parseInt(args[2]);
								// The count is stored under the online player's exact name, not
								// the text typed, so it lands on the same key that the player's
								// own commands read. Any int is accepted, negatives included.
								this.getConfig().set(
										"players." + target.getName()
												+ ".togglesLeft", i);
								this.saveConfig();
								if (prefixEnabled) {
									cs.sendMessage(prefix
											+ msgColor
											+ " Successfully set "
											+ valueColor
											+ target.getDisplayName()
											+ msgColor
											+ "'s toggle points to "
											+ valueColor + i + msgColor + ".");
									// The target gets a notice naming who changed the count; the
									// offline branch below cannot send one.
									target.sendMessage(prefix
											+ valueColor
											+ " "
											+ senderName
											+ msgColor
											+ " just set your PvP toggle points to "
											+ valueColor + i + msgColor + ".");
								} else {
									cs.sendMessage(msgColor
											+ "Successfully set " + valueColor
											+ target.getDisplayName()
											+ msgColor
											+ "'s toggle points to "
											+ valueColor + i + msgColor + ".");
									target.sendMessage(valueColor
											+ senderName
											+ msgColor
											+ " just set your PvP toggle points to "
											+ valueColor + i + msgColor + ".");
								}
								return true;

							} else {
								if (prefixEnabled)
									cs.sendMessage(prefix + valueColor + " "
											+ args[2] + msgColor
											+ " is not a number!");
								else
									cs.sendMessage(valueColor + args[2]
											+ msgColor + " is not a number!");
								return true;
							}
						} else {
							// For a player who is not online, the count is changed only when an
							// entry already exists under the name exactly as typed. Configuration
							// paths are case-sensitive, so a name typed in a different case
							// reports that it is not a player.
							if (this.getConfig().contains("players." + args[1])) {
								if (isInteger(args[2])) {
									int i = Integer.parseInt(args[2]);
									this.getConfig().set(
											"players." + args[1]
													+ ".togglesLeft", i);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set "
												+ valueColor + args[1]
												+ msgColor
												+ "'s toggle points to "
												+ valueColor + i + msgColor
												+ ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set "
												+ valueColor + args[1]
												+ msgColor
												+ "'s toggle points to "
												+ valueColor + i + msgColor
												+ ".");
									return true;
								} else {
									if (prefixEnabled)
										cs.sendMessage(prefix + valueColor
												+ " " + args[2] + msgColor
												+ " is not a number!");
									else
										cs.sendMessage(valueColor + args[2]
												+ msgColor
												+ " is not a number!");
									return true;
								}
							} else {
								if (prefixEnabled)
									cs.sendMessage(prefix + valueColor + " "
											+ args[1] + msgColor
											+ " is not a player!");
								else
									cs.sendMessage(valueColor + args[1]
											+ msgColor + " is not a player!");
								return true;
							}
						}
					}
					// Reached when the argument count is anything other than three, after the
					// permission check has passed.
					if (prefixEnabled) {
						cs.sendMessage(prefix
								+ msgColor
								+ " Usage: /pvp changepoints <player> <number>");
						return true;
					} else {
						cs.sendMessage(msgColor
								+ "Usage: /pvp changepoints <player> <number>");
						return true;
					}
				}
			} else if (args[0].equalsIgnoreCase("confirm")) {
				// Confirmation carries no memory of an earlier prompt; it simply acts on the
				// sender's current stored state, so /pvp confirm works even without a preceding
				// bare /pvp.
				int tglPlr = this.getConfig().getInt(
						"players." + cs.getName() + ".togglesLeft");
				// A count of zero or less blocks the toggle. Zero gets the out-of-toggles message
				// and a negative value gets the error message.
				if (tglPlr <= 0) {
					if (tglPlr == 0) {
						if (prefixEnabled)
							cs.sendMessage(prefix
									+ msgColor
									+ " Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!");
						else
							cs.sendMessage(msgColor
									+ "Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!");
						return true;
					} else { // Hopefully this will never run...
						if (prefixEnabled)
							cs.sendMessage(prefix
									+ msgColor
									+ " Error! tglPlr was not 0 or > 0. Contact SampleDev on Bukkit if you see this!");
						else
							cs.sendMessage(msgColor
									+ "Error! tglPlr was not 0 or > 0. Contact SampleDev on Bukkit if you see this!");
						return true;
					}
				} else {
					// Boolean reads return only true or false, so exactly one of the two branches
					// below runs and returns.
					boolean pvpPlr = this.getConfig().getBoolean(
							"players." + cs.getName() + ".pvpOn");
					if (pvpPlr == true) {
						this.getConfig().set("players." + cs.getName() + ".pvpOn",
								false);
						// Both the flipped flag and the decremented count are set before a single
						// save, so the file gets the two changes together. For example, pvpOn true
						// with togglesLeft 2 becomes pvpOn false with togglesLeft 1.
						this.getConfig().set(
								"players." + cs.getName() + ".togglesLeft",
								this.getConfig().getInt("players."
										+ cs.getName() + ".togglesLeft") - 1);
						this.saveConfig();
						if (prefixEnabled)
							cs.sendMessage(prefix
									+ msgColor
									+ " You have successfully turned"
									+ valueColor + " off " + msgColor
									+ "your PvP.");
						else
							cs.sendMessage(msgColor
									+ "You have successfully turned"
									+ valueColor + " off " + msgColor
									+ "your PvP.");
						return true;
					} else if (pvpPlr == false) {
						this.getConfig().set("players." + cs.getName() + ".pvpOn",
								true);
						this.getConfig().set(
								"players." + cs.getName() + ".togglesLeft",
								this.getConfig().getInt("players."
										+ cs.getName() + ".togglesLeft") - 1);
						this.saveConfig();
						if (prefixEnabled)
							cs.sendMessage(prefix
									+ msgColor
									+ " You have successfully turned"
									+ valueColor + " on " + msgColor
									+ "your PvP.");
						else
							cs.sendMessage(msgColor
									+ " You have successfully turned"
									+ valueColor + " on " + msgColor
									+ "your PvP.");
						return true;
					}
				}
			} else if (args[0].equalsIgnoreCase("msg")
					|| args[0].equalsIgnoreCase("m")) {
				// Flips the sender's notification flag. A missing entry reads as false unless
				// defaults supply one, so the first use of this subcommand turns messages on.
				boolean pvpMessages = this.getConfig().getBoolean("players."
						+ cs.getName() + ".pvpMessages");
				// Each branch writes the opposite of what was read and saves immediately, so two
				// calls in a row return the flag to its starting value.
				if (!pvpMessages) {
					this.getConfig().set(
							"players." + cs.getName() + ".pvpMessages", true);
					this.saveConfig();
					if (prefixEnabled)
						cs.sendMessage(prefix
								+ msgColor
								+ " Turned your PvP notification messages "
								+ valueColor + "on" + msgColor + "!");
					else
						cs.sendMessage(msgColor
								+ "Turned your PvP notification messages "
								+ valueColor + "on" + msgColor + "!");
					return true;
				} else {
					this.getConfig().set(
							"players." + cs.getName() + ".pvpMessages", false);
					this.saveConfig();
					if (prefixEnabled)
						cs.sendMessage(prefix
								+ msgColor
								+ " Turned your PvP notification messages "
								+ valueColor + "off" + msgColor + "!");
					else
						cs.sendMessage(msgColor
								+ "Turned your PvP notification messages "
								+ valueColor + "off" + msgColor + "!");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("status")
					|| args[0].equalsIgnoreCase("s")) {
				// Read-only: reports the stored flag without touching the toggle count or the
				// file.
				boolean pvpPlr = this.getConfig().getBoolean(
						"players." + cs.getName() + ".pvpOn");
				if (pvpPlr) {
					if (prefixEnabled)
						cs.sendMessage(prefix + msgColor
								+ " Your PvP is currently " + valueColor + "on"
								+ msgColor + ".");
					else
						cs.sendMessage(msgColor + "Your PvP is currently "
								+ valueColor + "on" + msgColor + ".");
					return true;
				} else {
					if (prefixEnabled)
						cs.sendMessage(prefix + msgColor
								+ " Your PvP is currently " + valueColor + "off"
								+ msgColor + ".");
					else
						cs.sendMessage(msgColor + "Your PvP is currently "
								+ valueColor + "off" + msgColor + ".");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("help")
					|| args[0].equalsIgnoreCase("h")) {
				// The admin lines below are printed only to senders who pass the same checks as
				// the commands they describe.
				if (prefixEnabled)
					cs.sendMessage(prefix + msgColor + " Help:");
				else
					cs.sendMessage(msgColor + "PvP Help:");
				cs.sendMessage(valueColor + " /pvp" + msgColor
						+ " -- Toggle your PvP status.");
				cs.sendMessage(valueColor + " /pvp m" + msgColor + "/"
						+ valueColor + "msg" + msgColor
						+ " -- Toggles showing PvP messages.");
				cs.sendMessage(valueColor + " /pvp s" + msgColor + "/"
						+ valueColor + "status" + msgColor
						+ " -- Shows your current PvP status.");
				if (cs.hasPermission("glacy.pvp.changepoints") || cs.isOp()) {
					cs.sendMessage(valueColor + " /pvp changepoints <player> <number>" + msgColor + " -- Changes toggle points for selected player.");
				}
				// This line checks only the permission and not op status, unlike the changepoints
				// line above.
				if (cs.hasPermission("glacy.pvp.config"))
					cs.sendMessage(valueColor + " /pvp config" + msgColor
							+ " -- Configure the config.yml from in-game.");
				cs.sendMessage(valueColor + " /pvp help" + msgColor + "/"
						+ valueColor + "h" + msgColor
						+ " -- Shows help for the PvP command.");
				return true;
			} else if (args[0].equalsIgnoreCase("reload")
					|| args[0].equalsIgnoreCase("rl")
					|| args[0].equalsIgnoreCase("r")) {
				// Without the permission or op status, no message is sent and the method ends with
				// return false.
				if (cs.hasPermission("glacy.pvp.reload") || cs.isOp()) {
					if (prefixEnabled)
						cs.sendMessage(prefix + msgColor + " Reloading PvP...");
					else
						cs.sendMessage(msgColor + "Reloading PvP...");
					// Rereads config.yml from disk. The prefix and colors for this call were read
					// before the reload, so both reload messages still use the old values.
					reloadConfig();
					if (prefixEnabled)
						cs.sendMessage(prefix + msgColor + " Reloaded PvP");
					else
						cs.sendMessage(msgColor + "Reloaded PvP");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("config")) {
				// Every config subcommand requires the permission or op status; anyone else gets
				// the no-permission reply at the end of this block.
				if (cs.hasPermission("glacy.pvp.config") || cs.isOp()) {
					// The length test comes first and short-circuits, so args[1] is only read when
					// it exists.
					if (args.length == 1 || args[1].equalsIgnoreCase("help")) {
						if (prefixEnabled) {
							cs.sendMessage(prefix + msgColor
									+ " Configurable options:");
							cs.sendMessage(msgColor + "|| "
									+ valueColor + "updateChecker" + msgColor
									+ "         ||  " + valueColor + "true"
									+ msgColor + "/" + valueColor + "false"
									+ msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "prefix"
									+ msgColor + "                    ||  "
									+ valueColor + "String" + msgColor + "                   ||");
							cs.sendMessage(msgColor + "|| "
									+ valueColor + "prefixEnabled" + msgColor
									+ "          ||  " + valueColor + "true"
									+ msgColor + "/" + valueColor + "false"
									+ msgColor + "             ||");
							cs.sendMessage(msgColor + "|| "
									+ valueColor + "msgColor" + msgColor
									+ "                ||  " + valueColor
									+ "String " + msgColor + "(" + valueColor
									+ "Color code" + msgColor + ")  ||");
							cs.sendMessage(msgColor + "|| "
									+ valueColor + "valueColor" + msgColor
									+ "              ||  " + valueColor
									+ "String " + msgColor + "(" + valueColor
									+ "Color code" + msgColor + ")  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultPvpOn" + msgColor + "           ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultPvpMessages" + msgColor + "  ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultTogglesLeft" + msgColor + "   ||  " + valueColor + "Integer" + msgColor + "                  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "disablePvp" + msgColor + "            ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "              ||");
						} else {
							cs.sendMessage(msgColor + "Configurable options:");
							cs.sendMessage(msgColor + "|| " + valueColor + "updateChecker" + msgColor + "         ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "prefix" + msgColor + "                    ||  " + valueColor + "String" + msgColor + "                   ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "prefixEnabled" + msgColor + "          ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "msgColor" + msgColor + "                ||  " + valueColor + "String " + msgColor + "(" + valueColor + "Color code" + msgColor + ")  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "valueColor" + msgColor + "              ||  " + valueColor + "String " + msgColor + "(" + valueColor + "Color code" + msgColor + ")  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultPvpOn" + msgColor + "           ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultPvpMessages" + msgColor + "  ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "             ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "defaultTogglesLeft" + msgColor + "   ||  " + valueColor + "Integer" + msgColor + "                  ||");
							cs.sendMessage(msgColor + "|| " + valueColor + "disablePvp" + msgColor + "            ||  " + valueColor + "true" + msgColor + "/" + valueColor + "false" + msgColor + "              ||");
						}
						return true;
					} else {
						// The new value is only read by onEnable, so it takes effect the next time
						// the plugin is enabled.
						if (args[1].equalsIgnoreCase("updatechecker")) {
							if (args.length == 3) {
								if (args[2].equalsIgnoreCase("true")) {
									this.getConfig().set("updateChecker", true);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix + msgColor
												+ " Successfully set updateChecker to "
												+ valueColor + "true"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set updateChecker to "
												+ valueColor + "true"
												+ msgColor + ".");
									return true;
								} else if (args[2].equalsIgnoreCase("false")) {
									this.getConfig().set("updateChecker", false);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set updateChecker to "
												+ valueColor + "false"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set updateChecker to "
												+ valueColor + "false"
												+ msgColor + ".");
									return true;
								} else {
									if (prefixEnabled) {
										cs.sendMessage(prefix + msgColor
												+ " Usage: " + valueColor
												+ "/pvp config updatechecker <true/false>");
										return true;
									} else {
										cs.sendMessage(msgColor + "Usage: "
												+ valueColor
												+ "/pvp config updatechecker <true/false>");
										return true;
									}
								}
							} else {
								if (prefixEnabled) {
									cs.sendMessage(prefix + msgColor
											+ " Usage: " + valueColor
											+ "/pvp config updatechecker <true/false>");
									return true;
								} else {
									cs.sendMessage(msgColor + "Usage: "
											+ valueColor
											+ "/pvp config updatechecker <true/false>");
									return true;
								}
							}
						} else if (args[1].equalsIgnoreCase("prefix")) {
							// Everything after the key becomes the prefix, spaces included. For
							// example, /pvp config prefix &6[PvP] Zone gives args[2] = &6[PvP] and
							// args[3] = Zone, which are stored as &6[PvP] Zone.
							if (args.length > 2) {
								String message = getThoseArgs(args, 2);
								this.getConfig().set("prefix", message);
								// The raw text with ampersand codes is stored first, and only the
								// local copy is translated for the echo, so the file keeps the
								// editable form.
								message = ChatColor.translateAlternateColorCodes('&', message);
								this.saveConfig();
								// RESET comes before the new prefix so that msgColor does not
								// carry into it, which lets the echo show exactly how the prefix
								// will look.
								if (prefixEnabled)
									cs.sendMessage(prefix
											+ msgColor
											+ " Successfully set prefix to: "
											+ ChatColor.RESET + message);
								else
									cs.sendMessage(msgColor
											+ "Successfully set prefix to: "
											+ ChatColor.RESET + message);
								return true;
							} else {
								if (prefixEnabled)
									cs.sendMessage(prefix
											+ msgColor
											+ " Usage: "
											+ valueColor
											+ "/pvp config prefix (desired prefix)");
								else
									cs.sendMessage(msgColor
											+ "Usage: "
											+ valueColor
											+ "/pvp config prefix (desired prefix)");
								return true;
							}
						} else if (args[1].equalsIgnoreCase("prefixenabled")) {
							if (args.length == 3) {
								if (args[2].equalsIgnoreCase("true")) {
									this.getConfig().set("prefixEnabled", true);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set prefixEnabled to "
												+ valueColor + "true"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set prefixEnabled to "
												+ valueColor + "true"
												+ msgColor + ".");
									return true;
								} else if (args[2].equalsIgnoreCase("false")) {
									this.getConfig()
											.set("prefixEnabled", false);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set prefixEnabled to "
												+ valueColor + "false"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set prefixEnabled to "
												+ valueColor + "false"
												+ msgColor + ".");
									return true;
								} else {
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Usage: "
												+ valueColor
												+ "/pvp config prefixenabled <true/false>");
										return true;
									} else {
										cs.sendMessage(msgColor
												+ "Usage: "
												+ valueColor
												+ "/pvp config prefixenabled <true/false>");
										return true;
									}
								}
							} else {
								if (prefixEnabled) {
									cs.sendMessage(prefix
											+ msgColor
											+ " Usage: "
											+ valueColor
											+ "/pvp config prefixenabled <true/false>");
									return true;
								} else {
									cs.sendMessage(msgColor
											+ "Usage: "
											+ valueColor
											+ "/pvp config prefixenabled <true/false>");
									return true;
								}
							}
						} else if (args[1].equalsIgnoreCase("msgcolor")) {
							if (args.length == 3) {
								// A value needs an ampersand and more than one character. For
								// example, &c passes and is stored as typed, while a bare & fails
								// the length test and c alone fails the ampersand test.
								if (args[2].contains("&")) {
									if (args[2].length() > 1) {
										this.getConfig().set("msgColor",
												args[2]);
										this.saveConfig();
										// The confirmation is tinted with the new color rather
										// than the old msgColor, so the sender sees the result
										// right away.
										String message = ChatColor.translateAlternateColorCodes('&', args[2]);
										if (prefixEnabled)
											cs.sendMessage(prefix
													+ message
													+ " Successfully set msgColor to your desired color.");
										else
											cs.sendMessage(message
													+ "Successfully set msgColor to your desired color.");
										return true;
									} else {
										if (prefixEnabled)
											cs.sendMessage(prefix
													+ msgColor
													+ " That is not a valid color code (the '&' was not followed by a character)");
										else
											cs.sendMessage(msgColor
													+ "That is not a valid color code (the '&' was not followed by a character)");
										return true;
									}
								} else {
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " That is not a valid color code (no '&' was found)");
									else
										cs.sendMessage(msgColor
												+ "That is not a valid color code (no '&' was found)");
									return true;
								}
							} else {
								if (prefixEnabled)
									cs.sendMessage(prefix + msgColor
											+ " Usage: " + valueColor
											+ "/pvp config msgcolor <color code>");
								else
									cs.sendMessage(msgColor + "Usage: "
											+ valueColor
											+ "/pvp config msgcolor <color code>");
								return true;
							}
						} else if (args[1].equalsIgnoreCase("valuecolor")) {
							if (args.length == 3) {
								if (args[2].contains("&")) {
									if (args[2].length() > 1) {
										this.getConfig().set("valueColor",
												args[2]);
										this.saveConfig();
										// Here the new color is put in the middle of the reply, so
										// the words after it are shown in the chosen color.
										String message = ChatColor.translateAlternateColorCodes('&', args[2]);
										if (prefixEnabled)
											cs.sendMessage(prefix
													+ msgColor
													+ " Successfully set valueColor to"
													+ message
													+ " your desired color.");
										else
											cs.sendMessage(msgColor
													+ "Successfully set valueColor to"
													+ message
													+ " your desired color.");
										return true;
									} else {
										if (prefixEnabled)
											cs.sendMessage(prefix
													+ msgColor
													+ " That is not a valid color code (the '&' was not followed by a character)");
										else
											cs.sendMessage(msgColor
													+ "That is not a valid color code (the '&' was not followed by a character)");
										return true;
									}
								} else {
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " That is not a valid color code (no '&' was found)");
									else
										cs.sendMessage(msgColor
												+ "That is not a valid color code (no '&' was found)");
									return true;
								}
							} else {
								if (prefixEnabled)
									cs.sendMessage(prefix + msgColor
											+ " Usage: " + valueColor
											+ "/pvp config valueColor <color code>");
								else
									cs.sendMessage(msgColor + "Usage: "
											+ valueColor
											+ "/pvp config valueColor <color code>");
								return true;
							}
						} else if (args[1].equalsIgnoreCase("defaultpvpon")) {
							// The three default keys follow the same pattern: only the words true
							// or false, in any letter case, are accepted, and anything else or a
							// wrong argument count gets the usage line.
							if (args.length == 3) {
								if (args[2].equalsIgnoreCase("true")) {
									this.getConfig().set("defaultPvpOn", true);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set defaultPvpOn to "
												+ valueColor + "true"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set defaultPvpOn to "
												+ valueColor + "true"
												+ msgColor + ".");
									return true;
								} else if (args[2].equalsIgnoreCase("false")) {
									this.getConfig().set("defaultPvpOn", false);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set defaultPvpOn to "
												+ valueColor + "false"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set defaultPvpOn to "
												+ valueColor + "false"
												+ msgColor + ".");
									return true;
								} else {
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Usage: "
												+ valueColor
												+ "/pvp config defaultpvpon <true/false>");
										return true;
									} else {
										cs.sendMessage(msgColor
												+ "Usage: "
												+ valueColor
												+ "/pvp config defaultpvpon <true/false>");
										return true;
									}
								}
							} else {
								if (prefixEnabled) {
									cs.sendMessage(prefix
											+ msgColor
											+ " Usage: "
											+ valueColor
											+ "/pvp config defaultpvpon <true/false>");
									return true;
								} else {
									cs.sendMessage(msgColor
											+ "Usage: "
											+ valueColor
											+ "/pvp config defaultpvpon <true/false>");
									return true;
								}
							}
						} else if (args[1].equalsIgnoreCase("defaultpvpmessages")) {
							if (args.length == 3) {
								if (args[2].equalsIgnoreCase("true")) {
									this.getConfig().set("defaultPvpMessages", true);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set defaultPvpMessages to "
												+ valueColor + "true"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set defaultPvpMessages to "
												+ valueColor + "true"
												+ msgColor + ".");
									return true;
								} else if (args[2].equalsIgnoreCase("false")) {
									this.getConfig().set("defaultPvpMessages", false);
									this.saveConfig();
									if (prefixEnabled)
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set defaultPvpMessages to "
												+ valueColor + "false"
												+ msgColor + ".");
									else
										cs.sendMessage(msgColor
												+ "Successfully set defaultPvpMessages to "
												+ valueColor + "false"
												+ msgColor + ".");
									return true;
								} else {
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Usage: "
												+ valueColor
												+ "/pvp config defaultpvpmessages <true/false>");
										return true;
									} else {
										cs.sendMessage(msgColor
												+ "Usage: "
												+ valueColor
												+ "/pvp config defaultpvpmessages <true/false>");
										return true;
									}
								}
							} else {
								if (prefixEnabled) {
									cs.sendMessage(prefix
											+ msgColor
											+ " Usage: "
											+ valueColor
											+ "/pvp config defaultpvpmessages <true/false>");
									return true;
								} else {
									cs.sendMessage(msgColor
											+ "Usage: "
											+ valueColor
											+ "/pvp config defaultpvpmessages <true/false>");
									return true;
								}
							}
						} else if (args[1]
								.equalsIgnoreCase("defaulttogglesleft")) {
							if (args.length == 3) {
								// isInteger guards the parse, so parseInt below cannot throw. The
								// echo shows args[2] as typed: for example, +3 is stored as 3 but
								// reported as +3.
								if (isInteger(args[2])) {
									int i = Integer.parseInt(args[2]);
									this.getConfig().set("defaultTogglesLeft",
											i);
									this.saveConfig();
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set defaultTogglesLeft to "
												+ valueColor + args[2]
												+ msgColor + ".");
									} else {
										cs.sendMessage(msgColor
												+ " Successfully set defaultTogglesLeft to "
												+ valueColor + args[2]
												+ msgColor + ".");
									}
									return true;
								} else {
									if (prefixEnabled)
										cs.sendMessage(prefix + valueColor
												+ " " + args[2] + msgColor
												+ " is not a number!");
									else
										cs.sendMessage(valueColor + args[2]
												+ msgColor
												+ " is not a number!");
									return true;
								}
							} else {
								if (prefixEnabled) {
									cs.sendMessage(prefix
											+ msgColor
											+ " Usage: "
											+ valueColor
											+ "/pvp config defaulttogglesleft <number>");
								} else {
									cs.sendMessage(msgColor
											+ "Usage: "
											+ valueColor
											+ "/pvp config defaulttogglesleft <number>");
								}
								return true;
							}
						} else if (args[1].equalsIgnoreCase("disablepvp")) {
							if (args.length == 3) {
								if (args[2].equalsIgnoreCase("true")) {
									// Besides saving the flag, the change is broadcast to every
									// online player so the whole server hears that PvP was
									// switched globally.
									this.getConfig().set("disablePvp", true);
									this.saveConfig();
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set disablePvp to "
												+ valueColor + "true"
												+ msgColor + ".");
										this.getServer().broadcastMessage(prefix + msgColor + " Global PvP has now been " + valueColor + "disabled" + msgColor + "!");
									} else {
										cs.sendMessage(msgColor
												+ "Successfully set disablePvp to "
												+ valueColor + "true"
												+ msgColor + ".");
										this.getServer().broadcastMessage(msgColor + "Global PvP has now been " + valueColor + "disabled" + msgColor + "!");
									}
									return true;
								} else if (args[2].equalsIgnoreCase("false")) {
									this.getConfig().set("disablePvp", false);
									this.saveConfig();
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Successfully set disablePvp to "
												+ valueColor + "false"
												+ msgColor + ".");
										this.getServer().broadcastMessage(prefix + msgColor + " Global PvP has now been " + valueColor + "enabled" + msgColor + "!");
									} else {
										cs.sendMessage(msgColor
												+ "Successfully set disablePvp to "
												+ valueColor + "false"
												+ msgColor + ".");
										this.getServer().broadcastMessage(msgColor + "Global PvP has now been " + valueColor + "enabled" + msgColor + "!");
									}
									return true;
								} else {
									if (prefixEnabled) {
										cs.sendMessage(prefix
												+ msgColor
												+ " Usage: "
												+ valueColor
												+ "/pvp config disablepvp <true/false>");
										return true;
									} else {
										cs.sendMessage(msgColor
												+ "Usage: "
												+ valueColor
												+ "/pvp config disablepvp <true/false>");
										return true;
									}
								}
							} else {
								if (prefixEnabled) {
									cs.sendMessage(prefix
											+ msgColor
											+ " Usage: "
											+ valueColor
											+ "/pvp config disablepvp <true/false>");
									return true;
								} else {
									cs.sendMessage(msgColor
											+ "Usage: "
											+ valueColor
											+ "/pvp config disablepvp <true/false>");
									return true;
								}
							}
						} else {
							// An unknown key name gets a pointer to the config help listing
							// instead of an error.
							if (prefixEnabled)
								cs.sendMessage(prefix + valueColor + " /pvp config help");
							else
								cs.sendMessage(valueColor + "/pvp config help");
							return true;
						}
					}
				} else {
					if (prefixEnabled)
						cs.sendMessage(prefix + msgColor
								+ " You don't have permission to do that");
					else
						cs.sendMessage(msgColor
								+ "You don't have permission to do that");
					return true;
				}
			} else if (args.length > 2 || args.length == 2 || args.length == 1) {
				if (prefixEnabled)
					cs.sendMessage(prefix + valueColor + " /pvp help");
				else
					cs.sendMessage(valueColor + "/pvp help");
				return true;
			}
		}
		// Reached for a label other than pvp, a negative toggle count on bare /pvp, and
		// changepoints or reload without permission.
		return false;
	}

	/**
	 * Tests by attempting the parse. Integer.parseInt accepts an optional leading sign and values
	 * within the int range, so -5 and +7 pass, while 2147483648, 3.5, an empty string and null all
	 * throw NumberFormatException and yield false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		// only got here if we didn't return false
		return true;
	}

	/**
	 * Joins args from index start to the end with single spaces, with no space before the first
	 * piece. For example, args {config, prefix, a, b} with start 2 gives a b, and a start at or
	 * past args.length returns an empty string.
	 */
	public static String getThoseArgs(String[] args, int start) {
		StringBuilder bldr = new StringBuilder();
		for (int i = start; i < args.length; i++) {
			// Checking i against start puts the separator between pieces only, so no leading or
			// trailing space is added.
			if (i != start)
				bldr.append(" ");
			bldr.append(args[i]);
		}
		return bldr.toString();
	}

}
