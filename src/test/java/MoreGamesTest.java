/*
 * Checks that the title menu item with id 58 ends the MIDlet after asking the device to open an
 * address, and supplies the listener and waiting check that other tests reuse. listen stores in
 * requested the text of any emulator message that contains "http"; assertOpensAndEnds then polls
 * until GameMIDlet is no longer current.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {

	static String requested;

	/**
	 * Waits until the MIDlet has ended (the emulator shows its launcher); with a url, the device
	 * was asked to open it.
	 */
	static void assertOpensAndEnds(String url) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		// Polls for up to 3 s; ending the loop by timeout still leaves the final assertFalse to
		// fail.
		while (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// A null url checks only that the game ended; requested doubles as the failure message.
		assertTrue(requested, url == null || requested != null && requested.endsWith(url));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
	}

	static void listen() {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text != null && text.indexOf("http") >= 0) {
					requested = text;
				}
			}
		});
	}

	@Test
	public void moreGamesOpensTheGameCentreAndExits() throws Exception {
		// The listener has to be in place before the game starts, or the request would go unseen.
		listen();
		Emu.toTitle();
		while (Hud.menuItems[GameData.menuSelection[0]] != 58) {
			Emu.key(-2);
		}
		Emu.key(-5);
		assertOpensAndEnds("http://localhost:8080/games");
	}
}
