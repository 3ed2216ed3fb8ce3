// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {
}
