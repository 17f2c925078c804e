import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title side, one game run: each test starts and ends on the title menu but the last two,
 * which start a game and then stop the game loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

	@BeforeClass
	public static void toTitle() throws Exception {
		Emu.toTitle();
	}

	private static void select(int item) throws Exception {
		while (Hud.menuItems[GameData.menuSelection[0]] != item) {
			Emu.key(-2);
		}
		Emu.key(-5);
	}

	@Test
	public void a_titlePlaysItsIntroThenTheMenuMovesAndWraps() throws Exception {
		assertEquals(1, GameData.vars[60]);
		assertEquals(1, GameData.titleSprite.animation[0]);
		// no save: no "continue"
		assertEquals(-1, UiUtils.findShort((short) 1, Hud.menuItems));
		assertEquals(0, GameData.menuSelection[0]);
		Emu.key(-2);
		assertEquals(1, GameData.menuSelection[0]);
		// the title's up zone {70, 198, 100, 60, -1}
		Emu.tap(100, 210);
		assertEquals(0, GameData.menuSelection[0]);
		Emu.key(-1);
		assertEquals(Hud.menuItems.length - 1, GameData.menuSelection[0]);
		Emu.key(-2);
		assertEquals(0, GameData.menuSelection[0]);
	}

	@Test
	public void b_settingsHelpAndAboutOpenAndReturn() throws Exception {
		select(6);
		assertTrue(Emu.waitFor(4, 3, 1000));
		boolean sound = MidiPlayer.soundOn;
		Emu.key(-4);
		assertEquals(!sound, MidiPlayer.soundOn);
		// the title music starts again: the first MIDI player can take the emulator a while
		long end = System.currentTimeMillis() + 20000;
		while (GameData.loopingTrack != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Emu.key(-7);
		assertTrue(Emu.waitFor(29, -1, 1000));
		select(2);
		assertTrue(Emu.waitFor(4, 4, 1000));
		Emu.key(-4);
		assertEquals(1, GameData.activeHud.page);
		Emu.key(-3);
		Emu.key(-3);
		assertEquals(2, GameData.activeHud.page);
		Emu.key(-7);
		assertTrue(Emu.waitFor(29, -1, 1000));
		select(3);
		assertTrue(Emu.waitFor(4, 5, 1000));
		Emu.key(-7);
		assertTrue(Emu.waitFor(29, -1, 1000));
	}

	@Test
	public void c_recommendationAdvancesChoosesAndGoesBack() throws Exception {
		Emu.key(-7);
		assertTrue(Emu.waitFor(4, 6, 1000));
		int first = GameScreen.selTuiJian;
		long end = System.currentTimeMillis() + 6000;
		while (GameScreen.selTuiJian == first && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNotEquals(first, GameScreen.selTuiJian);
		Emu.key(51);
		assertEquals(2, GameScreen.selTuiJian);
		// the right arrow wraps from the last entry to the first
		Emu.tap(580, 250);
		assertEquals(0, GameScreen.selTuiJian);
		Emu.key(50);
		assertEquals(1, GameScreen.selTuiJian);
		Emu.key(-3);
		assertEquals(0, GameScreen.selTuiJian);
		Emu.key(-7);
		assertTrue(Emu.waitFor(30, -1, 1000));
		Emu.waitForMenu();
	}

	@Test
	public void d_hidingPausesAndStopsTheMusicBackResumes() throws Exception {
		int track = GameData.loopingTrack;
		assertTrue(track >= 0);
		WorldTest.canvas("hideNotify");
		assertEquals(32, GameData.states[0]);
		assertEquals(-1, GameData.loopingTrack);
		WorldTest.canvas("showNotify");
		// fire pressed and released on the pause screen is not held after resuming
		Emu.key(-5);
		Emu.key(-7);
		assertEquals(29, GameData.states[0]);
		assertEquals(track, GameData.loopingTrack);
		Thread.sleep(500);
		assertEquals(29, GameData.states[0]);
		assertEquals(0, GameData.keysHeld);
	}

	@Test
	public void e_newGameAsksBeforeOverwritingASave() throws Exception {
		byte[] save = new byte[4000];
		save[0] = 1;
		SaveStore store = new SaveStore("qishenqi_chs");
		store.addRecord(save, 0, save.length);
		store.close();
		// the title reads the save when it is loaded again (through state 30)
		Emu.key(-7);
		Emu.key(-7);
		Emu.waitForMenu();
		assertTrue(UiUtils.findShort((short) 1, Hud.menuItems) >= 0);
		select(0);
		assertEquals(2, GameData.vars[60]);
		Emu.key(-7);
		assertEquals(1, GameData.vars[60]);
		assertEquals(29, GameData.states[0]);
		select(0);
		Emu.key(-6);
		assertTrue(Emu.waitFor(2, -1, 1000));
		store = new SaveStore("qishenqi_chs");
		assertEquals(-1, store.getRecord(1)[0]);
		store.close();
		assertFalse(GameData.saveState == 1);
	}

	@Test
	public void f_stoppingTheLoopWhileRunningEndsTheGame() throws Exception {
		GameScreen2.stopLoop();
		MoreGamesTest.assertOpensAndEnds(null);
	}
}
