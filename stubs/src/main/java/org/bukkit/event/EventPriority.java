// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.event;

/** Handlers run in this order, LOWEST first. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
