import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

	/**
	 * Logo (33), splash (0), loading (1), then the sound prompt 4/20; a tap on the prompt's "yes"
	 * zone sends the left soft key and goes on to the start screen 4/25.
	 */
	@Test
	public void bootsToTheSoundPromptAndTapsSendTheirZoneKey() throws Exception {
		Emu.start();
		assertEquals(33, GameData.states[0]);
		assertTrue(Emu.waitFor(0, -1, 15000));
		assertTrue(Emu.waitFor(1, -1, 15000));
		assertTrue(Emu.waitFor(4, 20, 20000));
		// keyZones[5]: {200, 230, 100, 80, -6}, the zone's bottom edge is 310
		Emu.tap(205, 235);
		assertTrue(Emu.waitFor(4, 25, 2000));
		assertTrue(MidiPlayer.soundOn);
	}
}
