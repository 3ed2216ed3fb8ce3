// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	/** The loaded plug-in of that name, or null. */
	Plugin getPlugin(String name);

	/** Registers the listener's @EventHandler methods. */
	void registerEvents(Listener listener, Plugin plugin);

	/** Calls onDisable; a disabled plug-in runs no more commands or handlers. */
	void disablePlugin(Plugin plugin);
}
