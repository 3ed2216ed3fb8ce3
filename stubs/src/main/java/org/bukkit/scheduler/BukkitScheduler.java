// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	/** Runs the task on the main thread at the end of the current tick; safe to call from any thread. */
	BukkitTask runTask(Plugin plugin, Runnable task);
}
