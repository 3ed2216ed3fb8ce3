// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
	PluginDescriptionFile getDescription();

	Logger getLogger();

	void onDisable();
}
