/*
 * The tests share one emulator run started once by newGame, so each one begins where the one
 * before it stopped: in free play, on the title menu or on the ending. record reads record 1 of
 * the store directly; the tests expect 4000 bytes, and a first byte of 1 after a save and 2 after
 * the ending. The private toTitle leaves a game for the title menu through the game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving, continuing and the ending, one game run from a new game on, the full game bought.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

	@BeforeClass
	public static void newGame() throws Exception {
		Emu.toFreePlay();
	}

	/**
	 * Opens a new store handle on every call and closes it before returning the bytes.
	 */
	private static byte[] record() {
		SaveStore store = new SaveStore("qishenqi_chs");
		byte[] b = store.getRecord(1);
		store.close();
		return b;
	}

	// from the game menu (7/2) through 4/40 back to the title menu
	private static void toTitle() throws Exception {
		Emu.key(-7);
		assertTrue(Emu.waitFor(7, 2, 1000));
		// Presses down until the game menu's selection is 3, the entry that leads to state 4/40.
		while (GameData.activeHud.selection[0] != 3) {
			Emu.key(-2);
		}
		Emu.key(-5);
		assertTrue(Emu.waitFor(4, 40, 1000));
		Emu.key(-6);
		assertTrue(Emu.waitFor(30, -1, 1000));
		Emu.waitForMenu();
	}

	@Test
	public void a_aSavedGameContinuesWhereItWasSavedItsBeatenBossDown() throws Exception {
		// scene 0's last sub-room is boss room 0
		WorldTest.enter(0, 5);
		Character[] list = GameData.characters;
		Character boss = list[Character.findBoss(list)];
		// Damage equal to the boss's whole health downs it in one call.
		Character.damage(list, boss, boss.health[0], boss.x);
		assertEquals(1, Hud.defeatedFlags[0]);
		// A marker value; it is cleared below, so seeing it again proves it came back from the
		// save.
		GameData.stats[40] = 7;
		int x = GameData.player.x;
		int y = GameData.player.y;
		Emu.key(-7);
		assertTrue(Emu.waitFor(7, 2, 1000));
		// Two downs and fire pick the entry that writes the record checked next.
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		assertEquals(4000, record().length);
		assertEquals(1, record()[0]);
		Emu.key(-7);
		toTitle();
		assertEquals(1, Hud.menuItems[GameData.menuSelection[0]]);
		GameData.stats[40] = 0;
		// as after a new start of the program, which has no flags before the save is read
		Hud.defeatedFlags[0] = 0;
		Emu.key(-5);
		assertTrue(Emu.waitFor(2, -1, 1000));
		assertTrue(Emu.waitFor(7, 0, 8000));
		assertEquals(0, Camera.getRoom(GameData.camera));
		assertEquals(5, Camera.getId(GameData.camera));
		assertEquals(x, GameData.player.x);
		assertEquals(y, GameData.player.y);
		// Continuing restores full health, not the health the player had when the game was saved.
		assertEquals(GameData.player.health[1], GameData.player.health[0]);
		assertEquals(1, Camera.visited[0][5]);
		assertEquals(7, GameData.stats[40]);
		Thread.sleep(300);
		// The boss is not spawned again because its defeated flag came back with the save.
		assertEquals(-1, Character.findBoss(GameData.characters));
		assertTrue(WorldTest.walkOut(2));
	}

	@Test
	public void a_bTheHudFollowsTheHealthAndDeathLoadsTheLastSave() throws Exception {
		WorldTest.enter(3, 4);
		LevelGrid p = GameData.player;
		p.health[0] = p.health[1] / 2;
		p.energy[0] = 1;
		Thread.sleep(1000);
		assertEquals(p.health[0], GameData.gameHud.shown[0]);
		assertEquals(1, GameData.gameHud.shown[1]);
		// Zero health loads the last save, made in 0/5, so the game returns to sub-room 5 and not
		// to 3/4.
		p.health[0] = 0;
		assertTrue(Emu.waitFor(2, -1, 5000));
		assertTrue(Emu.waitFor(7, 0, 8000));
		assertEquals(5, Camera.getId(GameData.camera));
		assertTrue(GameData.player.health[0] > 0);
	}

	@Test
	public void b_theEndingScoresTheRunAndKeepsTheBest() throws Exception {
		GameData.stats[60] = 40;
		GameData.player.records[0] = 120;
		int saves = GameData.stats[61];
		GameScreen.setState(4, 23);
		assertEquals(4, GameData.states[0]);
		assertEquals(GameData.huds[18], GameData.activeHud);
		// With 40 in stats[60]: 3666533 / 254 = 14435, so the score is 17135 - 14435 = 2700;
		// 800000 / 200 below gives 4000.
		assertEquals(17135 - 3666533 / (40 + 214), GameData.scores[1]);
		assertEquals(800000 / (120 + 80), GameData.scores[2]);
		assertEquals(200000 / (saves + 20), GameData.scores[3]);
		assertEquals(GameData.scores[5], GameData.scores[17]);
		assertEquals(2, record()[0]);
		// a worse run keeps the best
		int best = GameData.scores[17];
		GameData.stats[60] = 0;
		GameScreen.setState(4, 23);
		// With stats[60] at 0: 3666533 / 214 = 17133, so scores[1] drops to 2 and the total falls
		// below the best.
		assertTrue(GameData.scores[5] < best);
		assertEquals(best, GameData.scores[17]);
		Emu.key(-5);
		assertTrue(Emu.waitFor(30, -1, 1000));
		Emu.waitForMenu();
	}

	@Test
	public void c_continueAfterTheEndingStartsANewRunAtSceneZero() throws Exception {
		int best = GameData.scores[17];
		assertEquals(1, Hud.menuItems[GameData.menuSelection[0]]);
		Emu.key(-5);
		assertTrue(Emu.waitFor(4, 24, 1000));
		// after difficulty 0, the choice goes up to 1
		Emu.key(-2);
		assertEquals(1, GameData.activeHud.selection[0]);
		Emu.key(-2);
		assertEquals(0, GameData.activeHud.selection[0]);
		// Up moves back to difficulty 1, and the game is started on it.
		Emu.key(-1);
		Emu.key(-5);
		assertTrue(Emu.waitFor(7, 0, 8000));
		assertEquals(1, GameData.difficulty);
		assertEquals(0, Camera.getRoom(GameData.camera));
		assertEquals(best, GameData.scores[17]);
		assertEquals(0, GameData.stats[60]);
		assertEquals(1, record()[0]);
	}

	@Test
	public void d_aRecordOfAnotherLengthIsReplacedByABlankOne() throws Exception {
		toTitle();
		SaveStore store = new SaveStore("qishenqi_chs");
		byte[] old = new byte[100];
		old[0] = 1;
		store.setRecord(1, old, 0, old.length);
		store.close();
		Emu.key(-5);
		assertTrue(Emu.waitFor(2, -1, 1000));
		// no save left: a new game with its story
		assertTrue(Emu.waitFor(31, -1, 8000));
		assertEquals(4000, record().length);
	}
}
