// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	/** The online player of that name, else the one with the shortest name that starts with it, in any case, or null. */
	Player getPlayer(String name);

	/** The online player of exactly that name, in any case, or null. */
	Player getPlayerExact(String name);

	Collection<? extends Player> getOnlinePlayers();

	boolean getOnlineMode();

	/** Sends the message to every online player. */
	void broadcastMessage(String message);

	BukkitScheduler getScheduler();
}
