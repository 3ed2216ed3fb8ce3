// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}
