import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest {

	/**
	 * "Buy" on the start screen, the game hidden meanwhile: the billing stand-in answers unpaid on
	 * the pause screen, nothing is recorded, and in the game that follows the way on at scene 2
	 * stays shut.
	 */
	@Test
	public void anUnpaidPurchaseKeepsTheTrialLock() throws Exception {
		Emu.start();
		assertTrue(Emu.waitFor(4, 20, 20000));
		Emu.key(-7);
		assertTrue(Emu.waitFor(4, 25, 3000));
		Emu.key(-6);
		assertEquals(1, PlayerState.state);
		WorldTest.canvas("hideNotify");
		assertEquals(32, GameData.states[0]);
		WorldTest.canvas("showNotify");
		long end = System.currentTimeMillis() + 3000;
		while (PlayerState.state == 1 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(0, PlayerState.state);
		Emu.key(-7);
		assertTrue(Emu.waitFor(4, 25, 1000));
		assertEquals(0, Progress.size());
		Emu.key(-7);
		Emu.waitForMenu();
		Emu.newGame();
		assertTrue(PlayerState.hasFlag(GameData.playerState, 0));
		WorldTest.enter(2, 0);
		assertFalse(WorldTest.walkOut(1));
		assertEquals(7, GameData.states[0]);
		assertEquals(2, Camera.getRoom(GameData.camera));
	}
}
