/*
 * Diverts the ordinary chat of toggled players into staff chat, and delivers every staff message,
 * whether it comes from chat or a command, to each online player holding glacy.staffchat or
 * operator status.
 */
package com.ixbenia.plugins.glacystaffchat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class GlacyStaffChatListener implements Listener {
	private GlacyStaffChat plugin;

	public GlacyStaffChatListener(GlacyStaffChat plugin) {
		this.plugin = plugin;
	}

	/**
	 * Runs at HIGHEST priority and cancels the event only after delivering the message to staff,
	 * so it never reaches public chat. A toggled player who has lost permission is told, removed
	 * from the list, and their message goes out publicly.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		String chat;
		if (GlacyStaffChat.toggledStaffChat.contains(player.getName())) {

			if (!(player.hasPermission("glacy.staffchat"))
					&& !(player.isOp())) {
				player.sendMessage(ChatColor.AQUA + "STAFF: "
						+ ChatColor.DARK_AQUA
						+ "You don't have permission to talk in Staff Chat");
				GlacyStaffChat.toggledStaffChat.remove(player.getName());
			} else {
				chat = event.getMessage();
				chat = chat.replace("&", "§");
				doChat(player.getName(), chat);

				event.setCancelled(true);
			}

		}

	}

	public static void doChat(String name, String message) {
		Player chatter = Bukkit.getServer().getPlayerExact(name);
		// Senders that are not online players (e.g. the console) show their plain name, even while
		// a player whose name starts with theirs is online
		String displayName = chatter != null ? chatter.getDisplayName() : name;

		// The sender gets a copy only if they pass the same permission check.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (p.hasPermission("glacy.staffchat") || p.isOp()) {

				p.sendMessage(ChatColor.AQUA + "STAFF: "
						+ displayName + ChatColor.AQUA + ": "
						+ ChatColor.DARK_AQUA + message);
			}
		}

	}

}
