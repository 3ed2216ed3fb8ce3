// Stand-in for the Bukkit API (see README.md): only what the plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File configFile;
	private URL defaults;
	private Logger logger;
	private FileConfiguration config;

	/**
	 * Called by the host after the main class is created and before onEnable: the description from
	 * plugin.yml, plugins/<name>/ as the data folder, and the jar's own config.yml (or null).
	 */
	public final void init(PluginDescriptionFile description, File dataFolder, URL defaults) {
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
		this.defaults = defaults;
		this.logger = Logger.getLogger(description.getName());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return logger;
	}

	/** config.yml as last loaded, with the jar's config.yml behind it as the defaults. */
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		try (InputStream in = configFile.exists() ? new FileInputStream(configFile) : null;
				InputStream jar = defaults == null ? null : defaults.openStream()) {
			config = new FileConfiguration(in, jar == null ? null : new FileConfiguration(jar, null));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Cannot load " + configFile, e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
		}
	}

	/** Writes the jar's config.yml only when no config.yml exists yet. */
	public void saveDefaultConfig() {
		if (configFile.exists() || defaults == null) {
			return;
		}
		configFile.getParentFile().mkdirs();
		try (InputStream jar = defaults.openStream()) {
			Files.copy(jar, configFile.toPath());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
		}
	}
}
