package com.ixbenia.plugins.glacystaffchat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class GlacyStaffChatListener implements Listener{
	
	/*
	 * A/Sync chat listener for Glacy Staff Chat
	 * This class listens for the toggle of specified players
	 * chat and redirects their chat to be cancelled and rerouted 
	 * to those with the permission node.
	 */
	
	private GlacyStaffChat plugin;
	
	public GlacyStaffChatListener(GlacyStaffChat plugin){
		this.plugin = plugin;
	}
	
	/**
	 * HIGHEST runs after the lower priorities, so the cancel below is applied late; cancelled
	 * events are still handled.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onChat(AsyncPlayerChatEvent event){
		
		String prefix = plugin.getConfig().getString("prefix");
		String gscMsgColor = plugin.getConfig().getString("gscMsgColor");
		
		prefix = ChatColor.translateAlternateColorCodes('&', prefix);
		gscMsgColor = ChatColor.translateAlternateColorCodes('&', gscMsgColor);
		
		Player player = event.getPlayer();
		
		if (GlacyStaffChat.toggledStaffChat.contains(player.getName())){
			// A toggled player who lost permission is dropped from the list, and this message goes
			// to public chat unchanged.
			if (!player.hasPermission("glacy.staffchat") && !player.isOp()){
				player.sendMessage(prefix + gscMsgColor + " You don't have permission to talk in Staff Chat");
				GlacyStaffChat.toggledStaffChat.remove(player.getName());
			}else{
				String chat = event.getMessage();
				chat = chat.replace("&", "§");
				plugin.doChat(player.getName(), chat);
				// Cancelling keeps the message out of public chat after it went to staff chat.
				event.setCancelled(true);
			}
		}
		
	}
}
