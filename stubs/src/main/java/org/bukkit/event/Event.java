// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.event;

/** Base of the events; the state behind Cancellable for the events that declare it. */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
