package com.ixbenia.plugins.glacypvp;

import org.bukkit.plugin.Plugin;

import com.ixbenia.plugins.glacystaffchat.GlacyUpdateChecker;

/** GlacyPvP's feed, read as GlacyStaffChat reads its own. */
public class GlacyPvPUpdateChecker extends GlacyUpdateChecker {
	public GlacyPvPUpdateChecker(Plugin plugin, String url) {
		super(plugin, url);
	}
}
