// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
	void sendMessage(String message);

	/** True for an op or a granted node. */
	boolean hasPermission(String name);

	boolean isOp();

	String getName();

	Server getServer();
}
