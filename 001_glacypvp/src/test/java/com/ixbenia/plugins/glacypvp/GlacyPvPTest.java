/*
 * Drives the PvP plug-in through console lines (joins, player commands, hits and splashes) and
 * checks what each player is told, what is logged and what is saved under players.<name> in the
 * PvP config. The tests begin with the plug-in enabled and its config at defaults: one toggle
 * point, PvP and messages on, and the "&6[PvP]" prefix. run applies its lines in order. read gives
 * a player's messages since the last read, so some tests read a player only to drop earlier output
 * before an exact comparison. feed serves a one-item RSS feed for the update tests, which stop the
 * plug-in and call start so enable runs the check again.
 */
package com.ixbenia.plugins.glacypvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.PluginTest;





/** GlacyPvP as the stand-in server loads it, driven by the console's lines. */
public class GlacyPvPTest extends PluginTest {
	/**
	 * Suffixes for a hit line: the empty one is a direct hit and the others name what was thrown
	 * or shot, so each rule is checked once in melee and once per projectile.
	 */
	private static final String[] WEAPONS = { "", " arrow", " egg", " snowball", " fish", " enderpearl" };

	@Test
	public void enableWritesTheDefaultsAndDisableIsLogged() {
		// The saved config already holds the defaults, because enable wrote them before the test
		// body runs.
		assertEquals("&6[PvP]", saved("PvP").getString("prefix"));
		assertEquals(1, saved("PvP").getInt("defaultTogglesLeft"));
		// updateChecker is off by default, so enable logs this notice and does not read the feed.
		assertTrue(host.log.contains("[GlacyPvP] The update checker is currently turned off, you will not be notified of any updates."));
		run("stop");
		assertTrue(host.log.contains("PvP 1.0.0 has been disabled"));
	}

	@Test
	public void firstJoinGetsTheDefaultsAndGreetingAndIsNeverReset() {
		// A first join writes pvpOn and pvpMessages from the defaults and greets with
		// defaultTogglesLeft, here 1.
		run("join Steve");
		assertEquals("[PvP] Welcome to the server! Your PvP is currently true\n"
				+ "[PvP] You can toggle PvP with /pvp and use up your remaining 1 toggle point.", read("Steve"));
		assertTrue(saved("PvP").getBoolean("players.Steve.pvpOn"));
		assertTrue(saved("PvP").getBoolean("players.Steve.pvpMessages"));
		// confirm spends the only point and turns PvP off. The rejoin must neither greet again nor
		// restore the defaults, which the empty read and the saved false and 0 show.
		run("Steve /pvp confirm", "quit Steve", "join Steve");
		assertEquals("", read("Steve"));
		assertFalse(saved("PvP").getBoolean("players.Steve.pvpOn"));
		assertEquals(0, saved("PvP").getInt("players.Steve.togglesLeft"));
	}

	@Test
	public void pvpAsksToConfirmTheSwitchOrSaysTheTogglesAreUsedUp() {
		// Op joins with op so that it can run changepoints below.
		run("join Op op", "join Steve", "Steve /pvp");
		// Bare /pvp only asks, and it names the opposite of the current state as the target.
		assertTrue(read("Steve").endsWith("[PvP] Are you sure you want to change your pvp status to off?\nType /pvp confirm to confirm."));
		// After confirm Steve has 0 points, so Op grants one back before the second ask, which now
		// offers on.
		run("Steve /pvp confirm", "Op /pvp changepoints Steve 1", "Steve /pvp");
		assertTrue(read("Steve").endsWith("[PvP] Are you sure you want to change your pvp status to on?\nType /pvp confirm to confirm."));
		// With 0 points, bare /pvp no longer asks and says the toggle is used up.
		run("Op /pvp changepoints Steve 0", "Steve /pvp");
		assertTrue(read("Steve").endsWith("[PvP] Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!"));
	}

	@Test
	public void confirmFlipsPvpAndSpendsAToggle() {
		// Two points let confirm run twice: 2 to 1 with PvP off, then 1 to 0 with PvP on.
		run("join Op op", "join Steve", "Op /pvp changepoints Steve 2", "Steve /pvp confirm");
		assertTrue(read("Steve").endsWith("[PvP] You have successfully turned off your PvP."));
		assertFalse(saved("PvP").getBoolean("players.Steve.pvpOn"));
		assertEquals(1, saved("PvP").getInt("players.Steve.togglesLeft"));
		run("Steve /pvp confirm");
		assertEquals("[PvP] You have successfully turned on your PvP.", read("Steve"));
		assertTrue(saved("PvP").getBoolean("players.Steve.pvpOn"));
		assertEquals(0, saved("PvP").getInt("players.Steve.togglesLeft"));
	}

	@Test
	public void usedUpAndNegativeTogglesFlipNothing() {
		// At 0 points confirm refuses and leaves PvP on.
		run("join Op op", "join Steve", "Op /pvp changepoints Steve 0", "Steve /pvp confirm");
		assertTrue(read("Steve").endsWith("[PvP] Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!"));
		// changepoints accepts -1, and confirm then answers with its error line because the count
		// is neither 0 nor above.
		run("Op /pvp changepoints Steve -1", "Steve /pvp confirm");
		assertTrue(read("Steve").endsWith("[PvP] Error! tglPlr was not 0 or > 0. Contact SampleDev on Bukkit if you see this!"));
		// With a negative count, bare /pvp yields only "/pvp", the same text that commands refused
		// elsewhere in these tests produce.
		run("Steve /pvp");
		assertEquals("/pvp", read("Steve"));
		// Neither refusal changed anything: PvP is still on and the stored count is still -1.
		assertTrue(saved("PvP").getBoolean("players.Steve.pvpOn"));
		assertEquals(-1, saved("PvP").getInt("players.Steve.togglesLeft"));
	}

	@Test
	public void msgTurnsTheNotificationsOffAndOn() {
		// msg flips pvpMessages, and its short form m flips it back.
		run("join Steve", "Steve /pvp msg");
		assertTrue(read("Steve").endsWith("[PvP] Turned your PvP notification messages off!"));
		assertFalse(saved("PvP").getBoolean("players.Steve.pvpMessages"));
		run("Steve /pvp m");
		assertEquals("[PvP] Turned your PvP notification messages on!", read("Steve"));
		assertTrue(saved("PvP").getBoolean("players.Steve.pvpMessages"));
	}

	@Test
	public void statusShowsThePlayersPvp() {
		// status and its short form s report the current state. After confirm the report reads
		// off.
		run("join Steve", "Steve /pvp status");
		assertTrue(read("Steve").endsWith("[PvP] Your PvP is currently on."));
		run("Steve /pvp confirm", "Steve /pvp s");
		assertTrue(read("Steve").endsWith("[PvP] Your PvP is currently off."));
	}

	@Test
	public void helpShowsChangepointsAndConfigOnlyWithTheirPermissions() {
		// Steve has no extra permission and gets only the four base lines. The changepoints and
		// config lines each appear only with their own permission, and neither permission brings
		// the other.
		run("join Steve", "join Mod glacy.pvp.changepoints", "join Admin glacy.pvp.config", "Steve /pvp help", "Mod /pvp h", "Admin /pvp help");
		String steve = read("Steve");
		String mod = read("Mod");
		String admin = read("Admin");
		assertTrue(steve.endsWith("[PvP] Help:\n /pvp -- Toggle your PvP status.\n /pvp m/msg -- Toggles showing PvP messages.\n"
				+ " /pvp s/status -- Shows your current PvP status.\n /pvp help/h -- Shows help for the PvP command."));
		assertTrue(mod.contains(" /pvp changepoints <player> <number> -- Changes toggle points for selected player."));
		assertFalse(mod.contains("/pvp config"));
		assertTrue(admin.contains(" /pvp config -- Configure the config.yml from in-game."));
		assertFalse(admin.contains("/pvp changepoints"));
	}

	@Test
	public void reloadRereadsConfigWithThePermissionOnly() throws IOException {
		run("join Steve", "join Op op");
		// The prefix is changed on disk while the plug-in runs, so the old prefix stays in use
		// until a reload.
		edit("plugins/PvP/config.yml", "'&6[PvP]'", "'&9[Edited]'");
		// Steve lacks the permission, so reload yields only "/pvp" and status still shows [PvP].
		run("Steve /pvp reload", "Steve /pvp status");
		assertTrue(read("Steve").endsWith("/pvp\n[PvP] Your PvP is currently on."));
		// Op reloads through rl. Steve's r is refused again, yet his status now shows the edited
		// prefix because the config was reread.
		run("Op /pvp rl", "Steve /pvp r", "Steve /pvp s");
		assertTrue(read("Op").endsWith("[PvP] Reloading PvP...\n[PvP] Reloaded PvP"));
		assertEquals("/pvp\n[Edited] Your PvP is currently on.", read("Steve"));
	}

	@Test
	public void changepointsSetsAnOnlineOrAStoredPlayersToggles() {
		// Alex joins and quits so that he has a stored entry but is offline. The lowercase steve
		// still finds the online Steve, and both sides are told, with the name written as the
		// player's own.
		run("join Op op", "join Steve", "join Alex", "quit Alex", "Op /pvp changepoints steve 5");
		assertTrue(read("Op").endsWith("[PvP] Successfully set Steve's toggle points to 5."));
		assertTrue(read("Steve").endsWith("[PvP] Op just set your PvP toggle points to 5."));
		assertEquals(5, saved("PvP").getInt("players.Steve.togglesLeft"));
		// For the offline Alex only Op gets a reply, and the stored togglesLeft is set.
		run("Op /pvp changepoints Alex 4");
		assertEquals("[PvP] Successfully set Alex's toggle points to 4.", read("Op"));
		assertEquals(4, saved("PvP").getInt("players.Alex.togglesLeft"));
		// A line with no player name runs on the console, so Steve's notice names CONSOLE as the
		// setter.
		run("/pvp changepoints Steve 2");
		assertEquals("[PvP] CONSOLE just set your PvP toggle points to 2.", read("Steve"));
		assertEquals(2, saved("PvP").getInt("players.Steve.togglesLeft"));
	}

	@Test
	public void changepointsRefusesBadArgumentsAndPlayersWithoutPermission() {
		// Bob has no changepoints permission, so he gets only "/pvp" and Steve keeps his point.
		run("join Op op", "join Steve", "join Alex", "quit Alex", "join Bob", "Bob /pvp changepoints Steve 3");
		assertTrue(read("Bob").endsWith("/pvp"));
		read("Op");
		// Four refusals in order: x; 3000000000, which is above the int maximum of 2147483647 and
		// so is also not a number; a name with no online or stored player; and a missing number,
		// which gives the usage.
		run("Op /pvp changepoints Steve x", "Op /pvp changepoints Alex 3000000000", "Op /pvp changepoints Nobody 1", "Op /pvp changepoints Steve");
		assertEquals("[PvP] x is not a number!\n[PvP] 3000000000 is not a number!\n[PvP] Nobody is not a player!\n"
				+ "[PvP] Usage: /pvp changepoints <player> <number>", read("Op"));
		// No refusal changed a count, so both players still hold the default 1.
		assertEquals(1, saved("PvP").getInt("players.Steve.togglesLeft"));
		assertEquals(1, saved("PvP").getInt("players.Alex.togglesLeft"));
	}

	@Test
	public void configAloneOrWithHelpShowsTheOptionsTable() {
		run("join Op op", "Op /pvp config");
		// The greedy DOTALL pattern removes everything up to the last line beginning "[PvP]
		// Configurable", which leaves only the table.
		String table = read("Op").replaceFirst("(?s).*\\n\\[PvP\\] Configurable", "[PvP] Configurable");
		// Ten lines make room for the heading line and one row for each of the nine keys checked
		// below.
		assertEquals(10, table.split("\n").length);
		for (String key : new String[] { "updateChecker", "prefix", "prefixEnabled", "msgColor", "valueColor", "defaultPvpOn",
				"defaultPvpMessages", "defaultTogglesLeft", "disablePvp" }) {
			// The space after the key stops "|| prefix" from matching inside "|| prefixEnabled".
			assertTrue(key, table.contains("|| " + key + " "));
		}
		// config help must print exactly the same table, with nothing before it.
		run("Op /pvp config help");
		assertEquals(table, read("Op"));
	}

	@Test
	public void configSetsAndSavesEachKey() {
		// Keys typed in lower case still reach the camel-case entries. The prefix keeps its inner
		// spaces, so all text after the key is taken as the value.
		run("join Op op", "Op /pvp config updatechecker true", "Op /pvp config prefix &a[ My PvP ]", "Op /pvp config prefixenabled false",
				"Op /pvp config msgcolor &2", "Op /pvp config valuecolor &4", "Op /pvp config defaultpvpon false",
				"Op /pvp config defaultpvpmessages false", "Op /pvp config defaulttogglesleft 3", "Op /pvp config disablepvp true");
		// The prefix change is answered under the old prefix. The next reply already uses the new
		// one, shown without its colour code.
		assertTrue(read("Op").contains("[PvP] Successfully set prefix to: [ My PvP ]\n[ My PvP ] Successfully set prefixEnabled to false."));
		FileConfiguration saved = saved("PvP");
		assertTrue(saved.getBoolean("updateChecker"));
		assertEquals("&a[ My PvP ]", saved.getString("prefix"));
		assertFalse(saved.getBoolean("prefixEnabled"));
		assertEquals("&2", saved.getString("msgColor"));
		assertEquals("&4", saved.getString("valueColor"));
		assertFalse(saved.getBoolean("defaultPvpOn"));
		assertFalse(saved.getBoolean("defaultPvpMessages"));
		assertEquals(3, saved.getInt("defaultTogglesLeft"));
		assertTrue(saved.getBoolean("disablePvp"));
		// Steve joins after the changes and gets the new defaults, PvP false and 3 points. With
		// prefixEnabled false, no line carries a prefix.
		run("join Steve glacy.pvp.update", "Steve /pvp status");
		assertEquals("Welcome to the server! Your PvP is currently false\n"
				+ "You can toggle PvP with /pvp and use up your remaining 3 toggle point.\nYour PvP is currently off.", read("Steve"));
		// Bukkit logs "Could not pass" when a listener throws, so its absence shows every event
		// above was handled without an exception.
		assertFalse(host.log.toString().contains("Could not pass"));
	}

	@Test
	public void disablepvpIsBroadcastToEveryone() {
		// Setting disablepvp notifies every online player, including Op after his own confirmation
		// line. Setting it back announces that PvP is enabled.
		run("join Op op", "join Steve", "Op /pvp config disablepvp true");
		assertTrue(read("Steve").endsWith("[PvP] Global PvP has now been disabled!"));
		assertTrue(read("Op").endsWith("[PvP] Successfully set disablePvp to true.\n[PvP] Global PvP has now been disabled!"));
		run("Op /pvp config disablepvp false");
		assertEquals("[PvP] Global PvP has now been enabled!", read("Steve"));
	}

	@Test
	public void configRefusesBadValuesUnknownKeysAndPlayersWithoutPermission() {
		// Steve lacks the config permission, so disablePvp stays false.
		run("join Op op", "join Steve", "Steve /pvp config disablepvp true");
		assertTrue(read("Steve").endsWith("[PvP] You don't have permission to do that"));
		read("Op");
		// Six refusals in order: a colour without '&', a lone '&', a word that is not a number, a
		// value that is neither true nor false, a prefix with no text, and an unknown key, which
		// points to config help.
		run("Op /pvp config msgcolor 2", "Op /pvp config valuecolor &", "Op /pvp config defaulttogglesleft many",
				"Op /pvp config defaultpvpon maybe", "Op /pvp config prefix", "Op /pvp config colour &a");
		assertEquals("[PvP] That is not a valid color code (no '&' was found)\n"
				+ "[PvP] That is not a valid color code (the '&' was not followed by a character)\n"
				+ "[PvP] many is not a number!\n[PvP] Usage: /pvp config defaultpvpon <true/false>\n"
				+ "[PvP] Usage: /pvp config prefix (desired prefix)\n[PvP] /pvp config help", read("Op"));
		// The saved values are still the defaults &e, &c, 1 and false.
		FileConfiguration saved = saved("PvP");
		assertEquals("&e", saved.getString("msgColor"));
		assertEquals("&c", saved.getString("valueColor"));
		assertEquals(1, saved.getInt("defaultTogglesLeft"));
		assertFalse(saved.getBoolean("disablePvp"));
	}

	@Test
	public void anyOtherArgumentPointsToHelp() {
		run("join Steve", "Steve /pvp dance");
		assertTrue(read("Steve").endsWith("[PvP] /pvp help"));
	}

	@Test
	public void hitsPassOnlyWhenBothPlayersHavePvpOn() {
		run("join Steve", "join Alex");
		// With both players at the default on, no hit of any kind is cancelled.
		for (String weapon : WEAPONS) {
			run("hit Steve Alex" + weapon);
			assertFalse(weapon, cancelled());
		}
		// Steve turns PvP off, and his earlier output is dropped.
		run("Steve /pvp confirm");
		read("Steve");
		for (String weapon : WEAPONS) {
			// Steve can no longer hit Alex, and Alex can no longer hit Steve. Each side is told in
			// its own words, and the victim notice has no space after the prefix.
			run("hit Steve Alex" + weapon);
			assertTrue(weapon, cancelled());
			assertTrue(weapon, read("Steve").endsWith("Your PvP is off, therefore you may not damage other players."));
			run("hit Alex Steve" + weapon);
			assertTrue(weapon, cancelled());
			assertTrue(weapon, read("Alex").endsWith("[PvP]Steve has PvP disabled!"));
			// Only projectile self-hits are checked here, and they pass even with PvP off.
			if (!weapon.isEmpty()) {
				run("hit Steve Steve" + weapon);
				assertFalse(weapon, cancelled());
			}
		}
		// Alex turns his messages off and the output so far is dropped. A later arrow hit is still
		// cancelled but tells Alex nothing.
		run("Alex /pvp msg", "hit Alex Steve");
		read("Alex");
		run("hit Alex Steve arrow");
		assertTrue(cancelled());
		assertEquals("", read("Alex"));
	}

	@Test
	public void globalDisableCancelsEveryHitAndTellsOnlyAttackersWithMessagesOn() {
		run("join Op op", "join Steve", "join Alex", "Op /pvp config disablepvp true");
		read("Steve");
		// With disablepvp on, every hit is cancelled although both players have PvP on, and the
		// attacker gets the global notice.
		for (String weapon : WEAPONS) {
			run("hit Steve Alex" + weapon);
			assertTrue(weapon, cancelled());
			assertTrue(weapon, read("Steve").endsWith("[PvP] Global PvP is currently disabled."));
		}
		// After Steve turns his messages off, hits are still cancelled but he is told nothing.
		run("Steve /pvp msg");
		read("Steve");
		for (String weapon : WEAPONS) {
			run("hit Steve Alex" + weapon);
			assertTrue(weapon, cancelled());
			assertEquals(weapon, "", read("Steve"));
		}
	}

	@Test
	public void splashFollowsTheSameRulesForEachPlayerReached() {
		// Bob turns PvP off. On a splash line the first name is the thrower and the rest are the
		// ones reached, so Steve reaching Alex and a sheep passes.
		run("join Op op", "join Steve", "join Alex", "join Bob", "Bob /pvp confirm", "splash Steve Alex sheep");
		assertFalse(cancelled());
		read("Steve");
		// Reaching Bob, who has PvP off, cancels the whole splash and tells Steve, as in the hit
		// case.
		run("splash Steve Alex Bob");
		assertTrue(cancelled());
		assertEquals("[PvP]Bob has PvP disabled!", read("Steve"));
		read("Bob");
		// Bob's splash reaches two players, and he gets his own-PvP-off notice once for each.
		run("splash Bob Alex Op");
		assertTrue(cancelled());
		assertEquals("[PvP] Your PvP is off, therefore you may not damage other players.\n"
				+ "[PvP] Your PvP is off, therefore you may not damage other players.", read("Bob"));
		// A zombie's splash on Bob and Bob's splash on himself are not cancelled and tell Bob
		// nothing.
		run("splash zombie Bob");
		assertFalse(cancelled());
		run("splash Bob Bob");
		assertFalse(cancelled());
		assertEquals("", read("Bob"));
		// After the global disable, Steve's output from the first splash is dropped. The next
		// splash on a player is cancelled with the global notice.
		run("Op /pvp config disablepvp true", "splash Steve Alex sheep");
		read("Steve");
		run("splash Steve Alex sheep");
		assertTrue(cancelled());
		assertEquals("[PvP] Global PvP is currently disabled.", read("Steve"));
	}

	@Test
	public void prefixOffDropsThePrefix() {
		// Turning prefixEnabled off before Steve's first join drops the prefix from the greeting
		// and from later replies.
		run("join Op op", "Op /pvp config prefixenabled false", "join Steve", "Steve /pvp status");
		assertEquals("Welcome to the server! Your PvP is currently true\n"
				+ "You can toggle PvP with /pvp and use up your remaining 1 toggle point.\nYour PvP is currently on.", read("Steve"));
	}

	@Test
	public void updateCheckTellsTheLogAndPlayersWithThePermission() throws Exception {
		// The checker takes the last word of the item title without its v, 1.1.0, which differs
		// from the running 1.0.0.
		HttpServer feed = feed("Glacy PvP v1.1.0", "http://localhost/pvp-1.1.0");
		try {
			// The console turns the checker on, then the plug-in is stopped and started so that
			// enable runs the check.
			run("/pvp config updatechecker true", "stop");
			start();
			assertTrue(host.log.contains("[GlacyPvP] A new version is available: 1.1.0"));
			assertTrue(host.log.contains("[GlacyPvP] Get it from: http://localhost/pvp-1.1.0"));
			// Only the player with glacy.pvp.update is told on join.
			run("join Admin glacy.pvp.update", "join Steve");
			assertTrue(read("Admin").endsWith("[PvP] A new version of Glacy PvP is available!\n"
					+ "Current version: 1.0.0 || New version: 1.1.0\nDownload it here: http://localhost/pvp-1.1.0"));
			assertFalse(read("Steve").contains("new version"));
		} finally {
			// The feed is stopped in finally so that its port is released even when an assertion
			// fails.
			feed.stop(0);
		}
	}

	@Test
	public void updateCheckSaysNothingWhenUpToDateAndStillEnablesWithoutAFeed() throws Exception {
		// The feed's 1.0.0 equals the running version, so nothing is logged or shown.
		HttpServer feed = feed("Glacy PvP v1.0.0", "http://localhost/pvp-1.0.0");
		run("/pvp config updatechecker true", "stop");
		start();
		// The feed is stopped once enable has run, so the next start cannot read it.
		feed.stop(0);
		run("join Admin op");
		assertFalse(read("Admin").contains("new version"));
		assertFalse(host.log.toString().contains("A new version"));
		run("stop");
		start();
		// The unread feed is logged as a warning and the check returns false. The plug-in still
		// enables, which the greeting below shows.
		assertTrue(host.log.get(0).startsWith("[PvP] Could not check http://dev.bukkit.org/bukkit-plugins/glacy/files.rss for updates"));
		run("join Steve");
		assertTrue(read("Steve").startsWith("[PvP] Welcome"));
	}
}
