package com.ixbenia.plugins.staty;

import org.bukkit.plugin.Plugin;

import com.ixbenia.plugins.glacystaffchat.GlacyUpdateChecker;

/** Staty's feed, read as GlacyStaffChat reads its own. */
public class StatyUpdateChecker extends GlacyUpdateChecker {
	public StatyUpdateChecker(Plugin plugin, String url) {
		super(plugin, url);
	}
}
