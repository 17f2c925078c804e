import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitOnTheTitleMenuEndsTheGame() throws Exception {
		Emu.toTitle();
		// up from the first item wraps to the last, "exit"
		Emu.key(-1);
		assertEquals(7, Hud.menuItems[GameData.menuSelection[0]]);
		Emu.key(-5);
		long end = System.currentTimeMillis() + 3000;
		while (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
	}
}
