/*
 * Starts the stub server, which reads plugin.yml and enables the plug-in it names, then drives it
 * with lines of the form "<who> <command> args". Each test checks two things in order: what each
 * sender received, and the messages the plug-in logged through a handler on MSG.logger. Setup
 * empties the static MSG.socialSpies map, loads the plug-in and then joins three players. Alice
 * and Bob may msg and reply, and Sam may only use socialspy.
 */
package pelvera.MSG;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Starts the stand-in server as its main does and drives it with console lines
public class MSGTest {

	/**
	 * Raw messages of every record logged while the handler is attached; the exact lists in the
	 * tests rely on this order.
	 */
	private final List<String> log = new ArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private Server server;

	@Before
	public void start() throws Exception {
		// The map is static, so without this, spies from an earlier test's server would remain in
		// it.
		MSG.socialSpies.clear();
		server = new Server();
		server.load();
		// The handler is attached after load, so anything logged while enabling stays out of log.
		MSG.logger.addHandler(handler);
		run("Alice join MSG.msg MSG.reply", "Bob join MSG.msg MSG.reply", "Sam join MSG.socialspy");
	}

	@After
	public void stop() {
		// The logger outlives the test, so a handler left on it would keep collecting for later
		// tests.
		MSG.logger.removeHandler(handler);
	}

	private void run(String... lines) throws Exception {
		for (String line : lines) {
			server.run(line);
		}
	}

	/**
	 * Returns the player's live list, and the name lookup ignores case; a player who has quit is
	 * no longer found.
	 */
	private List<String> sent(String name) {
		return server.getPlayer(name).received;
	}

	/**
	 * Loads a second plug-in instance with Sam already online and the map emptied, then expects
	 * his toggle to turn spying on.
	 */
	@Test
	public void enableTracksSpiesAlreadyOnline() throws Exception {
		MSG.socialSpies.clear();
		server.load();
		run("Sam socialspy");
		assertEquals(asList("§bSocial spy turned on"), sent("Sam"));
	}

	@Test
	public void joinAndQuitAreTracked() throws Exception {
		Player sam = server.getPlayer("Sam");
		assertTrue(MSG.socialSpies.containsKey(sam));
		run("Sam quit");
		assertFalse(MSG.socialSpies.containsKey(sam));
	}

	@Test
	public void playerMessagesPlayerAndGetsReply() throws Exception {
		// "bob" in lower case still reaches Bob, and his reply goes back to Alice.
		run("Alice msg bob hello there", "Bob reply hi");
		assertEquals(asList("§6[ §fAlice§6 -> me]§fhello there", "§6[me -> §fAlice§6] §fhi"), sent("Bob"));
		assertEquals(asList("§6[me -> §fBob§6] §fhello there", "§6[ §fBob§6 -> me]§fhi"), sent("Alice"));
	}

	@Test
	public void playerAndConsoleMessageEachOther() throws Exception {
		// "console" and "server" both reach the console, whose side of each exchange appears in
		// log.
		run("Alice msg console hi", "console reply yes", "console msg Bob welcome", "Bob reply thanks",
				"Alice msg server again");
		assertEquals(asList("§7To Server: §ahi", "§7From Server: §ayes", "§7To Server: §aagain"), sent("Alice"));
		assertEquals(asList("§7From Server: §awelcome", "§7To Server: §athanks"), sent("Bob"));
		assertEquals(asList("Alice -> Server: hi", "Server -> Alice: yes", "Server -> Bob: welcome",
				"Bob -> Server: thanks", "Alice -> Server: again"), log);
	}

	@Test
	public void socialSpySeesMessagesWhileOn() throws Exception {
		// After the second toggle, Sam sees nothing of "two". The console's toggle only logs a
		// refusal.
		run("Sam socialspy", "Alice msg Bob one", "Sam socialspy", "Alice msg Bob two", "console socialspy");
		assertEquals(asList("§bSocial spy turned on", "§fAlice -> Bob §fone", "§fSocial spy turned off"),
				sent("Sam"));
		assertEquals(asList("SamHas turned his social spy ON", "Alice -> Bob: one", "SamHas turned his social spy OFF",
				"Alice -> Bob: two", "All messages already were sent to console!"), log);
	}

	@Test
	public void playerRefusals() throws Exception {
		// After Bob quits, Alice's reply target is offline. Sam lacks msg and reply, so he gets
		// two refusals.
		run("Alice msg Bob", "Alice reply", "Alice reply hi", "Alice msg Zed hi", "Bob msg Alice hi", "Bob quit",
				"Alice reply back", "Alice socialspy", "Sam msg Alice hi", "Sam reply hi");
		assertEquals(asList("§cNot enough arguments! Type /msg <USER>", "§cNot enough arguments! Type /reply <MSG>",
				"§cYou don't have a MSG to reply to!", "§cZed isn't online!", "§6[ §fBob§6 -> me]§fhi",
				"§cBob is not online!", "§cYou don't have the required permissions!"), sent("Alice"));
		assertEquals(nCopies(2, "§cYou don't have the required permissions!"), sent("Sam"));
	}

	@Test
	public void consoleRefusals() throws Exception {
		// Plain errors to the console go to log, while coloured ones reach console.received.
		run("console msg Alice", "console msg Zed hi", "console reply hi", "Bob msg console hi", "Bob quit",
				"console reply back");
		assertEquals(asList("Not enough arguments! Type /msg <USER>", "Zed isn't online!", "Bob -> Server: hi"), log);
		assertEquals(asList("§cYou don't have a MSG to reply to!", "§cBob is not online!"), server.console.received);
	}
}
