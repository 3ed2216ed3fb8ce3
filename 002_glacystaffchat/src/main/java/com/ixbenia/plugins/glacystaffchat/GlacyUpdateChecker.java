package com.ixbenia.plugins.glacystaffchat;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Reads the plug-in's RSS feed. Its first item is the newest file: the last word of the title,
 * without a leading "v", is that version, and the item's link is where to get it.
 */
public class GlacyUpdateChecker {
	private final Plugin plugin;
	private final String url;
	private String version;
	private String link;

	public GlacyUpdateChecker(Plugin plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}

	/**
	 * True when the feed's newest version differs from the one in plugin.yml. A feed that can't be
	 * read or parsed is logged as a warning and gives false.
	 */
	public boolean updateNeeded() {
		try (InputStream in = new URL(url).openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("item").item(0);
			String title = item.getElementsByTagName("title").item(0).getTextContent().trim();
			version = title.substring(title.lastIndexOf(' ') + 1).replaceFirst("^v", "");
			link = item.getElementsByTagName("link").item(0).getTextContent().trim();
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			plugin.getLogger().warning("Could not check " + url + " for updates: " + e);
			return false;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}
}
