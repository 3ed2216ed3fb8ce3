// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	/** The online player of that name, in any case, or null. */
	Player getPlayer(String name);

	Collection<? extends Player> getOnlinePlayers();

	boolean getOnlineMode();

	/** Sends the message to every online player. */
	void broadcastMessage(String message);
}
