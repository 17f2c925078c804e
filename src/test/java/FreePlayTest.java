import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Free play: walking, jumping and the rules under them (solid cells, doors, damage, defeat).
 * The first test plays through the program; the others freeze its loop (vars[81]) and work on
 * their own player and enemies in the room it has loaded.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreePlayTest {

	private static boolean playing;

	// from the title through "new game" and the story into free play
	private static void play() throws Exception {
		if (playing) {
			return;
		}
		Emu.toFreePlay();
		playing = true;
	}

	@Test
	public void a_walkAndJumpInTheFirstRoom() throws Exception {
		play();
		Thread.sleep(1000);
		LevelGrid p = GameData.player;
		assertEquals("stands on the floor", 40, p.y);
		int x0 = p.x;
		Emu.hold(-4, 1500);
		assertTrue("walked right: " + x0 + " -> " + p.x, p.x > x0 + 100);
		assertEquals(1, p.facing);
		int top = p.y;
		Emu.key(-1);
		for (int i = 0; i < 20; i++) {
			top = Math.max(top, p.y);
			assertTrue(p.y >= 40);
			Thread.sleep(40);
		}
		assertTrue("jumped: " + top, top > 100);
		Thread.sleep(1500);
		int y = p.y;
		Thread.sleep(300);
		assertEquals("settled", y, p.y);
		assertTrue(p.y >= 40 && p.onGround);
		assertEquals(7, GameData.states[0]);
		// the back key opens the game menu
		Emu.key(-7);
		assertTrue("game menu", Emu.waitFor(7, 2, 3000));
		Emu.key(-7);
		assertTrue("back to play", Emu.waitFor(7, 0, 2000));
	}

	@Test
	public void a_bTheJumpLabelJumpsWhenTapped() throws Exception {
		play();
		Thread.sleep(1000);
		LevelGrid p = GameData.player;
		assertTrue(p.onGround);
		// the label "跳" at (550, 70) lies on the zone {500, 30, 100, 90, 50}
		Emu.tap(550, 70);
		assertTrue("jumped: " + p.y, p.y > 40);
	}

	@Test
	public void b_solidCellsStopAndCarryThePlayer() throws Exception {
		short[][] grid = freeze();
		try {
			short[][] test = new short[grid.length][grid[0].length];
			for (int cx = 0; cx < test.length; cx++) {
				for (int cy = 0; cy < test[cx].length; cy++) {
					// the floor, and a wall at x 400..420 up to the top
					test[cx][cy] = (short) (cy < 2 || cx == 20 ? 0 : -1);
				}
			}
			setGrid(test);
			LevelGrid p = new LevelGrid();
			p.x = 300;
			p.y = 200;
			tick(p, 30);
			assertEquals("landed on the floor", 40, p.y);
			assertTrue(p.onGround);
			press(-4);
			for (int i = 0; i < 10; i++) {
				press(-1);
				tick(p, 8);
			}
			assertEquals("stopped by the wall", 400 - LevelGrid.halfWidth, p.x);
			release();
			// a platform at y 120..140, x 100..220
			for (int cx = 0; cx < test.length; cx++) {
				test[cx][6] = (short) (cx >= 5 && cx < 11 ? 0 : -1);
			}
			p.x = 150;
			p.y = 300;
			tick(p, 30);
			assertEquals("landed on the platform", 140, p.y);
			p.x = 150;
			p.y = 40;
			p.vy = LevelGrid.jumpSpeed;
			tick(p, 30);
			assertEquals("the platform is a ceiling from below", 40, p.y);
		} finally {
			setGrid(grid);
			thaw();
		}
	}

	@Test
	public void c_doorStripsTouchTheBodyAtTheEdge() throws Exception {
		assertTrue(Collision.overlapDistance(636, 300, 4, 300, 600, 100, 40, 60, 8) < 3000);
		assertEquals(3000, Collision.overlapDistance(636, 300, 4, 300, 590, 100, 40, 60, 8));
		freeze();
		try {
			// walking into the right edge of the first room finds its door
			LevelGrid p = new LevelGrid();
			int w = GameData.camera.bounds[2];
			p.x = w - 60;
			p.y = 40;
			press(-4);
			tick(p, 10);
			release();
			assertEquals(w - 20, p.x);
			assertTrue("right door", Camera.test(GameData.camera, p) >= 0);
			p.x = w / 2;
			Sprite.setHitBox(p, p.hitBox);
			assertEquals(-1, Camera.test(GameData.camera, p));
		} finally {
			thaw();
		}
	}

	@Test
	public void d_enemiesHurtAndFall() throws Exception {
		freeze();
		try {
			Camera camera = GameData.camera;
			LevelGrid p = new LevelGrid();
			p.x = 300;
			p.y = 40;
			Character c = new Character(0);
			Character.spawn(c, 2, 320, 200, camera);
			assertEquals("set down on the floor", 40, c.y);
			Character[] list = {c};
			int health = p.health[0];
			Character.collide(list, p, false, -1);
			assertTrue(p.health[0] < health);
			assertEquals(health - p.health[0], p.records[0]);
			Character.collide(list, p, false, -1);
			assertEquals("invulnerable just after a hit", health - p.health[0], p.records[0]);

			int kills = GameData.stats[60];
			int swings = attackUntilDown(p, list);
			assertTrue(swings >= 2);
			assertEquals(kills + 1, GameData.stats[60]);
		} finally {
			thaw();
		}
	}

	@Test
	public void e_theLastBossOpensTheEnding() throws Exception {
		freeze();
		try {
			GameData.vars[48] = 20;
			Hud.defeatedFlags[20] = 0;
			LevelGrid p = new LevelGrid();
			p.x = 300;
			p.y = 40;
			Character boss = new Character(26);
			Character.spawn(boss, 2, 360, 60, GameData.camera);
			Character[] bosses = {boss};
			Character.damage(bosses, boss, boss.health[0], p.x);
			for (int i = 0; i < 40 && GameData.states[0] == 7; i++) {
				Character.update(bosses, p, GameData.camera);
			}
			assertEquals(4, GameData.states[0]);
			assertEquals(23, GameData.subStates[0]);
			assertEquals(1, Hud.defeatedFlags[20]);
		} finally {
			thaw();
		}
	}

	// swings at the first enemy of list until it falls; the number of swings
	private static int attackUntilDown(LevelGrid p, Character[] list) {
		Character c = list[0];
		int swings = 0;
		while (!c.dead && swings < 100) {
			p.x = c.x - 40;
			p.facing = 1;
			p.effectTimers[0] = 99;
			press(53);
			LevelGrid.processInput(p);
			release();
			LevelGrid.hitCharacters(p, list, false, -1);
			swings++;
			for (int i = 0; i < LevelGrid.attackTicks; i++) {
				LevelGrid.move(p);
				Character.update(list, p, GameData.camera);
			}
		}
		assertTrue(c.dead);
		return swings;
	}

	// stops the game loop (a positive vars[81] skips whole ticks); the room's solid cells
	private static short[][] freeze() throws Exception {
		play();
		GameData.vars[81] = Short.MAX_VALUE;
		Thread.sleep(300);
		GameScreen.resetInput();
		return Camera.getLevel3(GameData.camera);
	}

	private static void thaw() {
		GameScreen.resetInput();
		GameData.vars[81] = 0;
	}

	private static void setGrid(short[][] grid) throws Exception {
		Field f = Camera.class.getDeclaredField("level3");
		f.setAccessible(true);
		f.set(GameData.camera, grid);
	}

	private static void press(int key) {
		GameScreen.linkActions(key);
		GameData.keysHeld |= GameData.keysPressed;
		GameData.keysPressed = 0;
	}

	private static void release() {
		GameScreen.resetInput();
	}

	private static void tick(LevelGrid p, int n) {
		for (int i = 0; i < n; i++) {
			LevelGrid.processInput(p);
			LevelGrid.move(p);
		}
	}
}
