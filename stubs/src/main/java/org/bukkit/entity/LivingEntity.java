// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
	/** The player who killed it, or null. */
	Player getKiller();
}
