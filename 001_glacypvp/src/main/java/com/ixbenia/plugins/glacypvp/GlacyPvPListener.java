/*
 * Enforces per-player and server-wide PvP settings stored in the plugin's config, and greets new
 * players. Each handler rereads the prefix and color strings from the config and turns '&' codes
 * into chat colors, so edits to those keys show up on the next event without any cached state. The
 * join handler seeds a players.<name> section with pvpOn, pvpMessages and togglesLeft from the
 * default keys. The two damage handlers later read pvpOn and pvpMessages from those sections to
 * decide whether to cancel a hit or splash from a player. Such a hit is cancelled when the global
 * disablePvp flag is set, when the attacker has PvP off or when the victim does, and only the
 * attacker is ever told why.
 */
package com.ixbenia.plugins.glacypvp;

import org.bukkit.ChatColor;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fish;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * The class keeps no PvP state of its own, so every decision comes from reading the plugin's
 * config at event time. All three handlers run at HIGHEST priority, so they act after listeners at
 * lower priorities on the same event, and their cancellation usually has the final say.
 */
public class GlacyPvPListener implements Listener {
	/**
	 * This is the source of the shared config: all player settings are read and written through
	 * it, and the join handler persists its changes with saveConfig.
	 */
	private GlacyPvP plugin;
	/**
	 * A new checker is stored here on each qualifying join, replacing the one built for the
	 * previous such player.
	 */
	protected GlacyPvPUpdateChecker updateChecker;
	public GlacyPvPListener(GlacyPvP plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoin (PlayerJoinEvent event) {
		// The display settings are reread on every join rather than cached, so changes to the
		// prefix or colors take effect without a restart. translateAlternateColorCodes turns an
		// '&' followed by a color code into a chat color, so for example '&a' becomes green.
		boolean prefixEnabled = plugin.getConfig().getBoolean("prefixEnabled");
		String prefix = plugin.getConfig().getString("prefix");
		String msgColor = plugin.getConfig().getString("msgColor");
		String valueColor = plugin.getConfig().getString("valueColor");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		Player player = event.getPlayer();
		// Players are keyed by name, so only a name with no section yet counts as new. A returning
		// player keeps their saved pvpOn, pvpMessages and togglesLeft, while a player whose name
		// changes starts over with the defaults.
		if(!plugin.getConfig().contains("players." + player.getName())) {
			boolean defPvp = plugin.getConfig().getBoolean("defaultPvpOn");
			boolean defPvpMsg = plugin.getConfig().getBoolean("defaultPvpMessages");
			int defTgl = plugin.getConfig().getInt("defaultTogglesLeft");
			// The defaults are copied into the player's own section, so later edits to the default
			// keys only affect players who join for the first time after the edit.
			plugin.getConfig().set("players." + player.getName() + ".pvpOn", defPvp);
			plugin.getConfig().set("players." + player.getName() + ".pvpMessages", defPvpMsg);
			plugin.getConfig().set("players." + player.getName() + ".togglesLeft", defTgl);
			// The config is saved at once so the new section survives a restart; a returning
			// player causes no write.
			plugin.saveConfig();
			// With the prefix enabled, each message puts a space after the prefix; without it, the
			// color leads directly into the text.
			if(prefixEnabled){
				player.sendMessage(prefix + msgColor + " Welcome to the server! Your PvP is currently " + valueColor + defPvp);
				player.sendMessage(prefix + msgColor + " You can toggle PvP with " + valueColor +"/pvp " + msgColor + "and use up your remaining " + valueColor + defTgl + msgColor + " toggle point.");
			} else {
				player.sendMessage(msgColor + "Welcome to the server! Your PvP is currently " + valueColor + defPvp);
				player.sendMessage(msgColor + "You can toggle PvP with " + valueColor +"/pvp " + msgColor + "and use up your remaining " + valueColor + defTgl + msgColor + " toggle point.");
			}
		}
		// The update notice is checked on every join, new or returning, but only shown to players
		// holding glacy.pvp.update.
		boolean allowUpdate = plugin.getConfig().getBoolean("updateChecker");
		if(allowUpdate){
			if(player.hasPermission("glacy.pvp.update")){
				// The plugin's own checker must report an update first. A fresh checker is then
				// built from the feed, and its result alone decides the notice and supplies the
				// version and link.
				// The plugin's checker is only built at enable, so it is null when updateChecker was
				// turned on after that.
				if(plugin.updateChecker != null && plugin.updateChecker.updateNeeded()){
					updateChecker = new GlacyPvPUpdateChecker(plugin, "http://dev.bukkit.org/bukkit-plugins/glacy/files.rss");
					if(updateChecker.updateNeeded()){
						if(prefixEnabled){
							
							player.sendMessage(prefix + msgColor + " A new version of Glacy PvP is available!");
						} else {
							player.sendMessage(msgColor +"A new version of Glacy PvP is available!");
						}
						// These two lines carry no prefix in either mode; they follow the headline
						// sent just above.
						player.sendMessage(msgColor +"Current version: " + valueColor + plugin.getDescription().getVersion() + msgColor + " || New version: " + valueColor + updateChecker.getVersion());
						player.sendMessage(msgColor + "Download it here: " + valueColor + updateChecker.getLink());
					}
				}
			}
		}
	}
	/**
	 * Cancelling a PotionSplashEvent stops the potion from affecting any entity it reached, so one
	 * protected player in the splash also shields everyone else hit by it. The potion's effects
	 * are never looked at, so a harmless splash is blocked just like a harmful one.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void splashPotion (final PotionSplashEvent event) {
		boolean prefixEnabled = plugin.getConfig().getBoolean("prefixEnabled");
		String prefix = plugin.getConfig().getString("prefix");
		String msgColor = plugin.getConfig().getString("msgColor");
		String valueColor = plugin.getConfig().getString("valueColor");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		// Splashes thrown by anything other than a player are left alone.
		if(event.getPotion().getShooter()instanceof Player) {
			// The loop keeps going after a cancel, so messages repeat for each player hit. For
			// example, a thrower with PvP off whose potion lands on three other players gets the
			// "Your PvP is off" line three times.
			for(LivingEntity entity : event.getAffectedEntities()) {
				Player damager = (Player) event.getPotion().getShooter();
				// The thrower is no victim of their own splash, as with their own projectiles; the
				// other players in it still are.
				if(entity == damager) {
					continue;
				}
				// Mobs and other non-player entities in the splash are never checked.
				if(entity instanceof Player) {
					// The global flag overrides both personal settings: when it is set, the splash
					// is cancelled whatever the thrower's and the target's pvpOn say.
					if(!plugin.getConfig().getBoolean("disablePvp")) {
					Player damagedPlr = (Player) entity;
					boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
					boolean canDamge = plugin.getConfig().getBoolean("players." + damager.getName() + ".pvpOn");
					// The two checks run independently, so when thrower and target both have PvP
					// off, the thrower gets two messages and the second cancel changes nothing.
					if(!canDamge) {
						// The thrower's pvpMessages, not the target's, decides whether any text is
						// sent; the event is cancelled either way.
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + damager.getName() + ".pvpMessages");
						if(pvpMessages) {
							if(prefixEnabled){
								damager.sendMessage(prefix + msgColor + " Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
							} else {
								damager.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
							}
						}
						event.setCancelled(true);
					}
					if(!allowPvP) {
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + damager.getName() + ".pvpMessages");
						if(pvpMessages) {
							if(prefixEnabled){
								damager.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
							} else {
								damager.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
							}
						}
						event.setCancelled(true);
						}
				} else {
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + damager.getName() + ".pvpMessages");
						if(pvpMessages) {
							if(prefixEnabled){
								damager.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
							} else {
								damager.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
							}
						}
						event.setCancelled(true);
					}
				}
				}
			}
	}
	
	/**
	 * The handler covers direct player hits and five projectile types whose shooter is a player:
	 * arrow, egg, snowball, fishing hook and ender pearl. Any other damager, such as a mob, or one
	 * of these projectiles launched by a non-player, leaves the event untouched.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamageEntity (final EntityDamageByEntityEvent event) {
		boolean prefixEnabled = plugin.getConfig().getBoolean("prefixEnabled");
		String prefix = plugin.getConfig().getString("prefix");
		String msgColor = plugin.getConfig().getString("msgColor");
		String valueColor = plugin.getConfig().getString("valueColor");
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		msgColor = ChatColor.translateAlternateColorCodes('&', msgColor);
		valueColor = ChatColor.translateAlternateColorCodes('&', valueColor);
		Entity entity = event.getEntity();
		// Only players are protected; damage to mobs or other entities is never cancelled here.
		if(!(entity instanceof Player)) {
			return;
		} else {
			Player damagedPlr = (Player) entity;
			//Checks if the entity that is damaging the player is itself a player 
			if(!(event.getDamager() instanceof Player)) {
				//Checks if the entity that is player damaging is an arrow
				if(event.getDamager() instanceof Arrow) {
					Arrow arrow = (Arrow) event.getDamager();
					if(arrow.getShooter() instanceof Player) {
						Player player = (Player) arrow.getShooter();
						// Each projectile branch repeats the same steps for its own entity type:
						// find the shooter, let self-hits through, then apply the global check and
						// the two per-player checks.
						boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
						// A player hit by their own arrow is let through before the global flag is
						// even read, so self-damage still happens with disablePvp set.
						if(damagedPlr == player) {
							return;
						}
						// When disablePvp is set, every hit from a player-shot arrow on another
						// player is cancelled, whatever either player's pvpOn holds.
						if(!plugin.getConfig().getBoolean("disablePvp")) {
							boolean canDamge = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpOn");
							if(!canDamge) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									} else {
										player.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									}
								}
								event.setCancelled(true);
							}
							// Here the event is cancelled before the message is sent, while the
							// other branches send the message first. The order makes no
							// difference, because cancelling does not end the method.
							if(!allowPvP) {
								event.setCancelled(true);
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									} else {
										player.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									}
								}
								}
						} else {
								boolean pvpMessages2 = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
								if(pvpMessages2) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									} else {
										player.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									}
								}
								event.setCancelled(true);
							}
						}
					//Checks if the entity that is player damaging is an egg
				} else if(event.getDamager() instanceof Egg) {
					Egg egg = (Egg) event.getDamager();
					if(egg.getShooter() instanceof Player) {
						Player player = (Player) egg.getShooter();
						boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
						// As with arrows, an egg hitting its own thrower is never cancelled, even
						// under the global flag.
						if(damagedPlr == player) {
							return;
						}
						if(!plugin.getConfig().getBoolean("disablePvp")) {
							boolean canDamge = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpOn");
							if(!canDamge) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									} else {
										player.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									}
								}
								event.setCancelled(true);
							}
							if(!allowPvP) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									} else {
										player.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									}
								}
								event.setCancelled(true);
							}
						} else {
								boolean pvpMessages2 = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
								if(pvpMessages2) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									} else {
										player.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									}
								}
								event.setCancelled(true);
							}
						}
					//checks if the damaging entity is a snowball
				} else if(event.getDamager() instanceof Snowball) {
					Snowball snowball = (Snowball) event.getDamager();
					if(snowball.getShooter() instanceof Player) {
						Player player = (Player) snowball.getShooter();
						boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
						if(damagedPlr == player) {
							return;
						}
						// A snowball from a player is blocked under the same three conditions as
						// an arrow, with the same messages to the thrower.
						if(!plugin.getConfig().getBoolean("disablePvp")) {
							boolean canDamge = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpOn");
							if(!canDamge) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									} else {
										player.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									}
								}
								event.setCancelled(true);
							}
							if(!allowPvP) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									} else {
										player.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									}
								}
								event.setCancelled(true);
							}
						} else {
								boolean pvpMessages2 = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
								if(pvpMessages2) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									} else {
										player.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									}
								}
								event.setCancelled(true);
							}
						}
					//checks if the damaging entity is a fishing rod
				} else if(event.getDamager() instanceof Fish) {
					// Fish is the entity of a cast fishing line, so a hook hitting a player goes
					// through the same checks, with the rod's owner as the attacker.
					Fish fishingrod = (Fish) event.getDamager();
					if(fishingrod.getShooter() instanceof Player) {
						Player player = (Player) fishingrod.getShooter();
						boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
						if(damagedPlr == player) {
						return;
						}
						if(!plugin.getConfig().getBoolean("disablePvp")) {
							boolean canDamge = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpOn");
							if(!canDamge) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									} else {
										player.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
									}
								}
								event.setCancelled(true);
							}
							if(!allowPvP) {
								if(pvpMessages) {
									if(prefixEnabled){
										player.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									} else {
										player.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
									}
								}
								event.setCancelled(true);
							}
						} else {
								boolean pvpMessages2 = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
								if(pvpMessages2) {
									if(prefixEnabled){
										player.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									} else {
										player.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
									}
								}
								event.setCancelled(true);
							}
						}
					//checks if the damaging entity is an ender pearl
				} else if(event.getDamager() instanceof EnderPearl) {
					EnderPearl enderpearl = (EnderPearl) event.getDamager();
					if(enderpearl.getShooter() instanceof Player) {
					Player player = (Player) enderpearl.getShooter(); 
					boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
					boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
					// An ender pearl that hits its own thrower is excluded here, like the other
					// projectiles.
					if(damagedPlr == player) {
						return;
					}
					if(!plugin.getConfig().getBoolean("disablePvp")) {
						boolean canDamge = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpOn");
						if(!canDamge) {
							if(pvpMessages) {
								if(prefixEnabled){
									player.sendMessage(prefix + msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
								} else {
									player.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
								}
							}
							event.setCancelled(true);
						}
						if(!allowPvP) {
							if(pvpMessages) {
								if(prefixEnabled){
									player.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
								} else {
									player.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
								}
							}
							event.setCancelled(true);
						}
					} else {
							boolean pvpMessages2 = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
							if(pvpMessages2) {
								if(prefixEnabled){
									player.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
								} else {
									player.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
								}
							}
							event.setCancelled(true);
						}
					}
					}
			} else {
				//Checks if the damaging player can do pvp.
				Player player = (Player) event.getDamager();
				// Unlike the projectile branches, melee has no self-hit check, so the global flag
				// is read first.
				if(!plugin.getConfig().getBoolean("disablePvp")) {
					boolean allowPvP = plugin.getConfig().getBoolean("players." + damagedPlr.getName() + ".pvpOn");
					// Worked case: attacker pvpOn true, victim pvpOn false, attacker pvpMessages
					// true. The first check passes, the second sends "<victim> has PvP disabled!"
					// and cancels, so the hit does no damage.
					boolean canDamge = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpOn");
					if(!canDamge) {
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
						if(pvpMessages) {
							if(prefixEnabled){
								player.sendMessage(prefix + msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
							} else {
								player.sendMessage(msgColor + "Your PvP is " + valueColor + "off" + msgColor + ", therefore you may not damage other players.");
							}
						}
						event.setCancelled(true);
					}
					// If the attacker also has PvP off, they get both messages for one swing,
					// since neither check returns early.
					if(!allowPvP) {
						boolean pvpMessages = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
						if(pvpMessages) {
							if(prefixEnabled){
								player.sendMessage(prefix + valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
							} else {
								player.sendMessage(valueColor + damagedPlr.getDisplayName() + msgColor + " has PvP disabled!");
							}
						}
						event.setCancelled(true);
					}
				} else {
					// With global PvP off, the attacker's personal settings are ignored apart from
					// pvpMessages, which only controls whether they see the notice; the hit is
					// cancelled regardless.
					boolean pvpMessages2 = plugin.getConfig().getBoolean("players." + player.getName() + ".pvpMessages");
					if(pvpMessages2) {
						if(prefixEnabled){
							player.sendMessage(prefix + msgColor + " Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
						} else {
							player.sendMessage(msgColor + "Global PvP is currently " + valueColor + "disabled" + msgColor + ".");
						}
					}
					event.setCancelled(true);
					}
				}
			}
		}
	}
