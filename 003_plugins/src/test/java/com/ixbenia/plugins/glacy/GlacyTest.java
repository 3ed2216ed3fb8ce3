/*
 * Checks the combined Glacy plug-in in two ways. First, it shuts itself down when
 * server.properties puts the server in offline mode. Second, the glacystaffchat.toggle, send,
 * recieve and color permissions decide who may toggle, send, receive or colour staff chat.
 */
package com.ixbenia.plugins.glacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import standin.PluginTest;




/** Glacy as the stand-in server loads it, driven by the console's lines. */
public class GlacyTest extends PluginTest {
	@Test
	public void offlineModeDisablesThePluginAndItsCommands() throws Exception {
		// Stopping first lets server.properties be rewritten before the next start.
		run("stop");
		assertTrue(host.log.contains("[Glacy] \u00A74Glacy Staff Chat disabled."));
		Files.write(file("server.properties").toPath(), "online-mode=false\n".getBytes(StandardCharsets.UTF_8));
		start();
		// After start the log holds only the offline notice and the shutdown lines.
		assertEquals("[[Glacy] Your server is in offline mode!, [Glacy] Glacy Staff Chat does not support offline mode., "
				+ "[Glacy] Stopping..., [Glacy] \u00A74Glacy Staff Chat disabled.]", host.log.toString());
		// The server then refuses both commands because the plug-in is disabled, and chat is not
		// cancelled.
		run("join Op op", "Op /tho", "Op /ho hi", "chat Op hello");
		assertFalse(cancelled());
		assertEquals("Cannot execute command 'tho' in plugin Glacy - plugin is disabled.\n"
				+ "Cannot execute command 'ho' in plugin Glacy - plugin is disabled.\n<Op> hello", said("Op"));
	}

	@Test
	public void thoTogglesStaffChatWithThePermissionOnly() {
		// Op toggles through op, and Bob is refused. The console's /tho gets an in-game-only
		// notice, which goes to the log.
		run("join Mod glacystaffchat.toggle", "join Op op", "join Bob", "Mod /tho", "Op /tho", "Mod /tho", "Bob /tho", "/tho");
		assertEquals("\u00A7dSTAFF:\u00A7e Toggled speaking in Glacy Staff Chat on\n\u00A7dSTAFF:\u00A7e Toggled speaking in Glacy Staff Chat off", said("Mod"));
		assertEquals("\u00A7dSTAFF:\u00A7e Toggled speaking in Glacy Staff Chat on", said("Op"));
		assertEquals("\u00A7dSTAFF:\u00A7e You do not have permission to perfom this command!", said("Bob"));
		assertTrue(host.log.contains("[Glacy] \u00A7dSTAFF:\u00A7e This command can only be used in-game:("));
	}

	@Test
	public void hoReachesReceiversWithColoursOnlyForThoseAllowed() {
		// Mod may send and receive, Artist may send and colour but not receive, and Op has op.
		// Mod's &c stays as text, Artist's becomes §c, and the console uses '*'. Artist sees none
		// of it, not even his own line.
		run("join Mod glacystaffchat.send glacystaffchat.recieve", "join Artist glacystaffchat.send glacystaffchat.color", "join Op op",
				"join Bob", "Mod /ho &chi", "Artist /ho &chi", "/ho *cfrom console", "Bob /ho hi");
		String staff = "\u00A7dSTAFF: Mod\u00A7d: \u00A7e&chi\n\u00A7dSTAFF: Artist\u00A7d: \u00A7e\u00A7chi\n"
				+ "\u00A7dSTAFF: Console\u00A7d: \u00A7e\u00A7cfrom console";
		assertEquals(staff, said("Mod"));
		assertEquals(staff, said("Op"));
		assertEquals("", said("Artist"));
		assertEquals("\u00A7dSTAFF:\u00A7eYou don't have permission to talk in Staff Chat", said("Bob"));
	}

	@Test
	public void toggledChatGoesToStaffOnlyUntilSendIsLost() {
		run("join Mod glacystaffchat.toggle glacystaffchat.send glacystaffchat.recieve", "join Bob", "Mod /tho", "chat Mod &aquiet");
		assertTrue(cancelled());
		assertTrue(said("Mod").endsWith("\u00A7dSTAFF: Mod\u00A7d: \u00A7e&aquiet"));
		assertEquals("", said("Bob"));
		// perm leaves Mod with only toggle. His chat then goes public, and only the first line is
		// explained, since he has left the toggled state.
		run("perm Mod glacystaffchat.toggle", "chat Mod loud", "chat Mod again");
		assertFalse(cancelled());
		assertEquals("\u00A7dSTAFF: \u00A7eYou don't have permission to talk in Staff Chat\n<Mod> loud\n<Mod> again", said("Mod"));
		assertEquals("<Mod> loud\n<Mod> again", said("Bob"));
	}
}
