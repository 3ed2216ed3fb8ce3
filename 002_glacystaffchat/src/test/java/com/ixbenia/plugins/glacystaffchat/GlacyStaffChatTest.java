/*
 * Drives the staff-chat plug-in through console lines and checks who receives /ho and toggled
 * chat, and how the /gsc information, help, reload and update-checker commands behave, including
 * what enable and disable log. toggledStaffChat is static and shared by all tests, so clearToggles
 * empties it before each one; without that, a toggle left on by one test would reroute chat in the
 * next. Checks made with said keep the § colour codes, so they show how & codes from the config
 * and from senders become colours.
 */
package com.ixbenia.plugins.glacystaffchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.PluginTest;





/** Glacy Staff Chat 1.0.3 as the stand-in server loads it, driven by the console's lines. */
public class GlacyStaffChatTest extends PluginTest {
	@Before
	public void clearToggles() {
		GlacyStaffChat.toggledStaffChat.clear();
	}

	@Test
	public void enableWritesTheDefaultsAndLogsEnableAndDisable() {
		assertEquals("&3", saved("Glacy Staff Chat").getString("gscMsgColor"));
		assertTrue(host.log.contains("[Glacy Staff Chat] The update checker is currently turned off, you will not be notified of any updates."));
		assertTrue(host.log.contains("Glacy Staff Chat 1.0.3 has been enabled"));
		run("stop");
		assertTrue(host.log.contains("Glacy Staff Chat 1.0.3 has been disabled"));
	}

	@Test
	public void thoTogglesStaffChatForStaffOnly() {
		// Mod toggles on and then off, and Bob lacks glacy.staffchat. The console's /tho sends the
		// console nothing, and the set ends empty because Mod's two toggles cancel out.
		run("join Mod glacy.staffchat", "join Bob", "Mod /tho", "Mod /tho", "Bob /tho", "/tho");
		assertEquals("[Staff] Toggled speaking in Glacy Staff Chat on.\n[Staff] Toggled speaking in Glacy Staff Chat off.", read("Mod"));
		assertEquals("[Staff] You do not have permission to perfom this command!", read("Bob"));
		assertTrue(host.console.messages.isEmpty());
		assertTrue(GlacyStaffChat.toggledStaffChat.isEmpty());
	}

	@Test
	public void hoReachesEveryOnlineStaffMember() {
		// Op receives as staff through op. The sender's & codes become colours, and Bob gets
		// nothing.
		run("join Mod glacy.staffchat", "join Op op", "join Bob", "Mod /ho &chello all");
		assertEquals("\u00A7b[Staff] Mod\u00A73: \u00A73\u00A7chello all", said("Mod"));
		assertEquals("\u00A7b[Staff] Mod\u00A73: \u00A73\u00A7chello all", said("Op"));
		// From the console, '*' marks the colour: *a becomes §a, while the later &t stays as text.
		run("/ho *afrom &the console");
		assertEquals("\u00A7b[Staff] Console\u00A73: \u00A73\u00A7afrom &the console", said("Op"));
		assertEquals("", said("Bob"));
	}

	@Test
	public void hoRefusesAnEmptyMessageAndPlayersWithoutPermission() {
		// An empty /ho is refused for staff, and Bob is refused before his message is looked at.
		run("join Mod glacy.staffchat", "join Bob", "Mod /ho", "Bob /ho hi");
		assertEquals("[Staff] You did not enter a message!", read("Mod"));
		assertEquals("[Staff] You don't have permission to talk in Staff Chat", read("Bob"));
	}

	@Test
	public void toggledChatGoesToStaffOnlyUntilThePermissionIsLost() {
		// With the toggle on, ordinary chat is cancelled and goes out as staff chat.
		run("join Mod glacy.staffchat", "join Bob", "Mod /tho", "chat Mod &asecret");
		assertTrue(cancelled());
		assertTrue(said("Mod").endsWith("\u00A7b[Staff] Mod\u00A73: \u00A73\u00A7asecret"));
		assertEquals("", said("Bob"));
		// perm with no permissions strips Mod's. His next chat goes public, he is told why, and he
		// is dropped from the toggled set.
		run("perm Mod", "chat Mod public");
		assertFalse(cancelled());
		assertEquals("[Staff] You don't have permission to talk in Staff Chat\n<Mod> public", read("Mod"));
		assertEquals("<Mod> public", read("Bob"));
		assertFalse(GlacyStaffChat.toggledStaffChat.contains("Mod"));
	}

	@Test
	public void gscShowsTheVersionAndAbout() {
		// /gsc with no arguments needs no permission.
		run("join Bob", "Bob /gsc");
		assertEquals("[Glacy] Version 1.0.3\n Glacy Staff Chat is a plugin that is being actively developed by ExampleDev.\n"
				+ " The plugin allows for quick and swift communication between all online staff members without members seeing any of the messages\n"
				+ "[Glacy] For a list of all commands with your permissions, type /gsc help", read("Bob"));
	}

	@Test
	public void gscHelpListsTheCommandsByPermission() {
		// Mod sees the three commands and the heading for /gsc arguments with none listed. Admin
		// also gets the reload and uc lines, and Bob sees only /gsc.
		run("join Mod glacy.staffchat", "join Admin glacy.staffchat glacy.staffchat.config.reload glacy.staffchat.config.uc", "join Bob",
				"Mod /gsc help", "Admin /gsc help", "Bob /gsc help");
		assertEquals("[Glacy] Available commands:\n/ho <message> -- Sends a message on staff chat\n"
				+ "/tho -- Toggles speaking in only staff chat or only global chat.\n"
				+ "/gsc -- Provides general information about Glacy Staff Chat.\nAvailable args for /gsc:", read("Mod"));
		String admin = read("Admin");
		assertTrue(admin.contains("/gsc reload |]---[ Reloads the config."));
		assertTrue(admin.endsWith("/gsc uc -- Checks if the updateChecker is on or not"));
		assertEquals("[Glacy] Available commands:\n/gsc", read("Bob"));
	}

	@Test
	public void reloadRereadsTheConfigWithThePermissionOnly() throws IOException {
		run("join Admin glacy.staffchat glacy.staffchat.config.reload", "join Mod glacy.staffchat");
		// The value colour is changed on disk. Mod's refused rl leaves §6 on the version, and
		// after Admin's reload it reads §d.
		edit("plugins/Glacy Staff Chat/config.yml", "valueColor: '&6'", "valueColor: '&d'");
		run("Mod /gsc rl", "Mod /gsc");
		assertTrue(said("Mod").startsWith("\u00A7b[Glacy]\u00A73 You do not have permission to do that!\n\u00A7b[Glacy]\u00A73 Version \u00A761.0.3"));
		run("Admin /gsc reload", "Mod /gsc");
		assertEquals("[Glacy] Reloading config...\n[Glacy] Config reloaded.", read("Admin"));
		assertTrue(said("Mod").startsWith("\u00A7b[Glacy]\u00A73 Version \u00A7d1.0.3"));
	}

	@Test
	public void ucShowsAndSetsTheUpdateChecker() {
		// uc with no value reports the state, and uc true saves it.
		run("join Admin glacy.staffchat.config.uc", "join Bob", "Admin /gsc uc", "Admin /gsc uc true");
		assertEquals("[Glacy] updateChecker is on: false\n[Glacy] Successfully set updateChecker to true.", read("Admin"));
		assertTrue(saved("Glacy Staff Chat").getBoolean("updateChecker"));
		// maybe is refused, FALSE is accepted whatever its case, and Bob is refused.
		run("Admin /gsc uc maybe", "Admin /gsc uc FALSE", "Bob /gsc uc true");
		assertEquals("[Glacy] Invalid argument, was expecting either true or false.\n[Glacy] Successfully set updateChecker to false.", read("Admin"));
		assertEquals("[Staff] You do not have permission to do that!", read("Bob"));
		assertFalse(saved("Glacy Staff Chat").getBoolean("updateChecker"));
	}

	@Test
	public void updateCheckLogsTheNewerVersionFromTheFeed() throws Exception {
		// The title ends in v1.0.4, which differs from 1.0.3, so after a restart with the checker
		// on, enable logs both the version and the link.
		HttpServer feed = feed("Glacy Staff Chat v1.0.4", "http://localhost/gsc-1.0.4");
		try {
			run("/gsc uc true", "stop");
			start();
			assertTrue(host.log.contains("A new version is available: 1.0.4"));
			assertTrue(host.log.contains("Get it from: http://localhost/gsc-1.0.4"));
		} finally {
			feed.stop(0);
		}
	}
}
