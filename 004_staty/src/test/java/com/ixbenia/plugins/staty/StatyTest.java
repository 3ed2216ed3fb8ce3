/*
 * Drives the statistics plug-in through console lines and checks its ten counters, saved per
 * player under players.<name> and in total under server. It also checks the /staty reports, reload
 * and the update check. figures reads one section's counters in STATS order into a line such as "1
 * 0 2 ...", so a whole set of counts is compared in one assertion. fireCancelled hands the server
 * an event that is already cancelled, to check that counting skips it.
 */
package com.ixbenia.plugins.staty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.PluginTest;





/** Staty as the stand-in server loads it, driven by the console's lines. */
public class StatyTest extends PluginTest {
	/**
	 * The counter order that figures reads, and that the expected strings follow.
	 */
	private static final String[] STATS = { "logins", "blocksBroken", "blocksPlaced", "chatLines", "deaths", "kills", "entKills",
			"sheepSheared", "xpGained", "arrowsShot" };

	/** The saved figures under section, in the order of STATS. */
	private String figures(String section) {
		FileConfiguration saved = saved("Staty");
		StringBuilder figures = new StringBuilder();
		for (String stat : STATS) {
			figures.append(saved.getInt(section + "." + stat)).append(' ');
		}
		// trim drops the space left after the last figure.
		return figures.toString().trim();
	}

	/** Fires the event as already cancelled by another plug-in. */
	private void fireCancelled(Event event) {
		event.setCancelled(true);
		host.fire(event);
	}

	@Test
	public void enableSavesTheDefaultsAndLogsTheUpdateChecker() {
		assertEquals("&aWelcome to the server, &6%player%&a!", saved("Staty").getString("firstMsg"));
		assertTrue(host.log.contains("[Staty] The update checker is currently turned off, you will not be notified of any updates."));
	}

	@Test
	public void joinsGreetOnlyTheFirstTimeAndAreCounted() {
		run("join Steve");
		// The greeting is taken from the raw message list: & codes become § codes and %player%
		// becomes Steve.
		assertEquals("\u00A7aWelcome to the server, \u00A76Steve\u00A7a!", host.getPlayer("Steve").messages.get(0));
		// The second join greets no one. Steve's logins reach 2, and Alex's join brings the server
		// total to 3.
		run("quit Steve", "join Steve", "join Alex");
		assertEquals("", read("Steve"));
		assertEquals("2 0 0 0 0 0 0 0 0 0", figures("players.Steve"));
		assertEquals("3 0 0 0 0 0 0 0 0 0", figures("server"));
	}

	@Test
	public void blocksAndChatAreCountedUnlessCancelled() throws InterruptedException {
		// One break, two places and one chat line are counted, and the three pre-cancelled events
		// below add nothing.
		run("join Steve", "break Steve", "place Steve", "place Steve", "chat Steve hello");
		fireCancelled(new BlockBreakEvent(host.getPlayer("Steve")));
		fireCancelled(new BlockPlaceEvent(host.getPlayer("Steve")));
		fireCancelled(new AsyncPlayerChatEvent(host.getPlayer("Steve"), "hidden"));
		assertEquals("1 1 2 1 0 0 0 0 0 0", figures("players.Steve"));
		assertEquals("1 1 2 1 0 0 0 0 0 0", figures("server"));
		// A chat event fired from another thread leaves the saved server count at 1.
		Thread chat = new Thread(() -> host.fire(new AsyncPlayerChatEvent(host.getPlayer("Steve"), "from the chat thread")));
		chat.start();
		chat.join();
		assertEquals("the chat thread leaves the config alone", 1, saved("Staty").getInt("server.chatLines"));
		// A later break brings server chatLines to 2, so the chat-thread line was counted but
		// reached the saved file only with this next event.
		run("break Steve");
		assertEquals("1 2 2 2 0 0 0 0 0 0", figures("server"));
	}

	@Test
	public void deathsAndKillsCountButNotSelfKills() {
		// A kill line names the killer, then the victim, with "-" for no killer. Alex killing
		// Steve counts Steve's death and Alex's kill. Steve's self-kill counts nothing. "kill -
		// Alex" counts Alex's death. Steve's zombie kill goes to entKills, and a zombie dying with
		// no killer counts nothing.
		run("join Steve", "join Alex", "kill Alex Steve", "kill Steve Steve", "kill - Alex", "kill Steve zombie", "kill - zombie");
		assertEquals("1 0 0 0 1 0 1 0 0 0", figures("players.Steve"));
		assertEquals("1 0 0 0 1 1 0 0 0 0", figures("players.Alex"));
		assertEquals("2 0 0 0 2 1 1 0 0 0", figures("server"));
	}

	@Test
	public void onlySheepShearingExpAmountsAndPlayersArrowsCount() {
		// Shearing counts only for a sheep, and exp amounts add up: 7 + 5 = 12. Only the player's
		// arrow counts, not the skeleton's, and the cancelled shear below adds nothing.
		run("join Steve", "shear Steve sheep", "shear Steve cow", "exp Steve 7", "exp Steve 5", "shoot Steve", "shoot skeleton");
		fireCancelled(new PlayerShearEntityEvent(host.getPlayer("Steve"), (Sheep) () -> null));
		assertEquals("1 0 0 0 0 0 0 1 12 1", figures("players.Steve"));
		assertEquals("1 0 0 0 0 0 0 1 12 1", figures("server"));
	}

	@Test
	public void meShowsTheSendersFigures() {
		// The report joins player and mob kills on one line.
		run("join Steve", "break Steve", "exp Steve 4", "Steve /staty me");
		assertTrue(read("Steve").endsWith("=============== Staty v1.0 ===============\n|| You have logged in 1 times.\n"
				+ "|| You have broken 1 blocks.\n|| You have placed 0 blocks.\n|| You have typed 0 lines in chat.\n"
				+ "|| You have died 0 times.\n|| You have killed 0 players and 0 mobs.\n|| You have sheared 0 sheep.\n"
				+ "|| You have gained 4 XP.\n|| You have shot 0 arrows."));
	}

	@Test
	public void serverShowsTheTotals() {
		// The totals after two logins and one chat line.
		run("join Steve", "join Alex", "chat Alex hi", "Steve /staty server");
		assertTrue(read("Steve").endsWith("=============== Staty v1.0 ===============\n|| In total, 2 logins have occurred.\n"
				+ "|| In total, 0 blocks have been broken.\n|| In total, 0 blocks have been placed.\n"
				+ "|| In total, 1 lines of chat have been typed.\n|| In total, 0 players have died.\n"
				+ "|| In total, 0 players and 0 mobs have been killed\n|| In total, 0 sheep have been sheared.\n"
				+ "|| In total, 0 XP has been gained.\n|| In total, 0 arrows have been shot."));
	}

	@Test
	public void playerShowsAnOnlineOrStoredPlayerOrSaysIsNotAPlayer() {
		// The lowercase alex finds the online Alex.
		run("join Steve", "join Alex", "shoot Alex", "Steve /staty alex");
		String online = read("Steve");
		assertTrue(online.contains("|| Alex has logged in 1 times.\n") && online.endsWith("|| Alex has shot 1 arrows."));
		// Once Alex is offline, the exact name reads his stored figures and gives the same report
		// from its heading on.
		run("quit Alex", "Steve /staty Alex");
		assertEquals(online.substring(online.indexOf("===")), read("Steve"));
		// Offline, the lowercase alex no longer matches, and neither does an unknown name.
		run("Steve /staty alex", "Steve /staty Nobody");
		assertEquals("alex is not a player. (Is the capitalization correct?)\nNobody is not a player. (Is the capitalization correct?)",
				read("Steve"));
	}

	@Test
	public void reloadRereadsTheConfigWithThePermissionOnly() throws IOException {
		run("join Steve", "join Admin staty.reload");
		// Steve's stored logins is changed on disk from 1 to 40. Steve's reload is refused, but
		// Admin's rl rereads the file, so /staty me then shows 40.
		edit("plugins/Staty/config.yml", "logins: 1", "logins: 40");
		run("Steve /staty reload", "Admin /staty rl", "Steve /staty me");
		assertTrue(read("Steve").contains("You don't have permission to reload Staty!\n=============== Staty v1.0 ===============\n"
				+ "|| You have logged in 40 times.\n"));
		assertTrue(read("Admin").endsWith("Reloading Staty...\nReloaded Staty."));
	}

	@Test
	public void noOrSeveralArgumentsShowTheHelp() {
		String help = "=============== Staty v1.0 by Kestrel Moss ===============\n|| /staty me -- View your stats\n"
				+ "|| /staty (player) -- View a player's stats\n|| /staty server -- View whole server stats (all player stats added together)";
		run("join Steve");
		read("Steve");
		// No arguments and two arguments both show the help.
		run("Steve /staty");
		assertEquals(help, read("Steve"));
		run("Steve /staty me server");
		assertEquals(help, read("Steve"));
	}

	@Test
	public void updateCheckLogsTheNewerVersionFromTheFeed() throws Exception {
		HttpServer feed = feed("Staty v1.1", "http://localhost/staty-1.1");
		try {
			run("stop");
			// The checker is switched on in the file while the plug-in is stopped, so the next
			// start reads it. The feed's 1.1 differs from the running version, and both lines are
			// logged.
			edit("plugins/Staty/config.yml", "updateChecker: false", "updateChecker: true");
			start();
			assertTrue(host.log.contains("[Staty] A new version is available: 1.1"));
			assertTrue(host.log.contains("[Staty] Get it from: http://localhost/staty-1.1"));
		} finally {
			feed.stop(0);
		}
	}
}
