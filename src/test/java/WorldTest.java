import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world, one game run from a new game on, the full game bought.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

	@BeforeClass
	public static void newGame() throws Exception {
		Emu.toTitle(true);
		Emu.key(-5);
	}

	static void canvas(String method) throws Exception {
		Object screen = Emu.display().getCurrent();
		screen.getClass().getMethod(method).invoke(screen);
	}

	/**
	 * Enters scene / sub-room the way a script's room change does (vars[25] 2, state 22).
	 */
	static void enter(int scene, int sub) throws Exception {
		Camera.setRoom(GameData.camera, scene);
		Camera.setOffsetRoom(GameData.camera, sub);
		GameData.vars[25] = 2;
		GameScreen.setState(22, 0);
		assertTrue(Emu.waitFor(7, 0, 5000));
	}

	@Test
	public void a_newGameLoadsTellsTheStoryAndEntersSceneZero() throws Exception {
		assertTrue(Emu.waitFor(2, -1, 1000));
		assertTrue(Emu.waitFor(31, -1, 8000));
		Emu.key(-7);
		assertTrue(Emu.waitFor(7, 0, 2000));
		assertEquals(0, Camera.getRoom(GameData.camera));
		assertEquals(0, Camera.getId(GameData.camera));
		assertEquals(1, Camera.visited[0][0]);
	}

	@Test
	public void b_sceneZerosTriggerLeadsIntoSceneOne() throws Exception {
		for (int sub = 1; sub <= 5; sub++) {
			assertTrue(walkOut(1));
			assertEquals(sub, Camera.getId(GameData.camera));
		}
		// the last sub-room has no door on; its kind-4 tile near the far end changes the scene, once its boss is down
		GameData.player.x = GameData.camera.bounds[2] - 200;
		Emu.hold(-4, 1500);
		assertEquals(0, Camera.getRoom(GameData.camera));
		assertEquals(5, Camera.getId(GameData.camera));
		assertTrue(Emu.waitFor(7, 0, 1000));
		Character[] list = GameData.characters;
		Character boss = list[Character.findBoss(list)];
		Character.damage(list, boss, boss.health[0], boss.x);
		Thread.sleep(200);
		GameData.player.x = GameData.camera.bounds[2] - 200;
		Emu.hold(-4, 1500);
		assertTrue(Emu.waitFor(22, -1, 1000));
		assertTrue(Emu.waitFor(7, 0, 3000));
		assertEquals(-1, Collision.activeScript);
		assertEquals(1, Camera.getRoom(GameData.camera));
		assertEquals(0, Camera.getId(GameData.camera));
		assertEquals(14, GameData.player.x, 20);
	}

	@Test
	public void c_everySceneAndSubRoomLoadsAndDraws() throws Exception {
		canvas("hideNotify");
		// the tick under way ends before the scenes below change the world under it
		Thread.sleep(200);
		// entering a scene marks it visited and changes stats: put them back afterwards
		Camera saved = GameData.camera;
		int[] stats = (int[]) GameData.stats.clone();
		byte[][] visited = new byte[Camera.visited.length][];
		for (int i = 0; i < visited.length; i++) {
			visited[i] = (byte[]) Camera.visited[i].clone();
		}
		// a map with two depth-1 layers leaves the third slot empty
		Camera empty = new Camera(0, 0);
		java.lang.reflect.Field tiles = Camera.class.getDeclaredField("theTiles");
		tiles.setAccessible(true);
		((short[][]) tiles.get(empty))[2] = null;
		Camera.layer1(empty, Resources.tileset, Resources.backgrounds[0], 0, 0, GameScreen2.backGraphics);
		for (int scene = 0; scene < Camera.roomCount; scene++) {
			for (int sub = 0; sub < Camera.roomTiles[scene]; sub++) {
				Camera c = new Camera(scene, sub);
				String where = scene + "/" + sub;
				assertEquals(where, c.bounds[2], Camera.getWidth(c));
				assertTrue(where, Camera.getHeight(c) >= 360);
				// the floor is solid
				assertTrue(where, Camera.getLevel3(c)[0][0] >= 0);
				int theme = Camera.getTheme(c);
				assertNotNull(where, Resources.tileset[theme]);
				Camera.layer1(c, Resources.tileset, Resources.backgrounds[theme], 0, 0, GameScreen2.backGraphics);
				Camera.layer2(c, Resources.tileset, Resources.backgrounds[theme], 0, 0, GameScreen2.backGraphics);
			}
		}
		GameData.camera = saved;
		System.arraycopy(stats, 0, GameData.stats, 0, stats.length);
		System.arraycopy(visited, 0, Camera.visited, 0, visited.length);
		Camera.updateTracking();
		canvas("showNotify");
		// held through a whole input cycle of the pause screen, so that no tick can miss it
		Emu.hold(-7, 300);
		assertTrue(Emu.waitFor(7, 0, 1000));
	}

	@Test
	public void d_weatherMovesAndWrapsAndThemeFiveDrawsTheBand() throws Exception {
		// scene 5 is world 5: falling sand (71) and the bottom band
		enter(5, 0);
		assertEquals(71, GameData.vars[23]);
		assertNotNull(GameData.skyImage);
		assertNotNull(GameData.cloudImage);
		int y = GameData.weatherSprites[0].y;
		Thread.sleep(400);
		assertTrue(GameData.weatherSprites[0].y != y);
		int camY = Camera.getY(GameData.camera);
		for (int i = 0; i < GameData.weatherSprites.length; i++) {
			assertTrue(GameData.weatherSprites[i].y > camY - 20 - 30);
		}
		// scene 13 is world 0: no weather and no band
		enter(13, 0);
		assertEquals(0, GameData.vars[23]);
		assertEquals(null, GameData.skyImage);
		// scene 16 is world 1: fireflies (72) in layouts 1..17 (sub-room 6 has layout 6)
		enter(16, 6);
		assertEquals(72, GameData.vars[23]);
		// scene 12 is world 6: leaves (73)
		enter(12, 0);
		assertEquals(73, GameData.vars[23]);
	}

	/**
	 * Walks to the door at the given side (1 right, 2 left) of the current sub-room; true when
	 * it led through the room-change loader (22) back into free play.
	 */
	static boolean walkOut(int facing) throws Exception {
		GameData.player.x = facing == 1 ? GameData.camera.bounds[2] - 40 : 40;
		Emu.hold(facing == 1 ? -4 : -3, 600);
		return GameData.states[0] == 22 && Emu.waitFor(7, 0, 3000);
	}

	@Test
	public void e_doorsLeadToTheNeighbourAndToTheNextScene() throws Exception {
		enter(0, 0);
		assertTrue(walkOut(1));
		assertEquals(0, GameData.vars[25]);
		assertEquals(1, Camera.getId(GameData.camera));
		assertEquals(14, GameData.player.x, 20);
		assertEquals(1, Camera.visited[0][1]);
		int rooms = 0;
		int seen = 0;
		for (int i = 0; i < Camera.visited.length; i++) {
			for (int j = 0; j < Camera.visited[i].length; j++) {
				rooms++;
				seen += Camera.visited[i][j];
			}
		}
		assertEquals(seen * 100 / rooms, GameData.vars[22]);
		// scene 1's last sub-room leads right into scene 2, and back
		enter(1, 11);
		assertTrue(walkOut(1));
		assertEquals(1, GameData.vars[25]);
		assertEquals(2, Camera.getRoom(GameData.camera));
		assertTrue(walkOut(2));
		assertEquals(1, Camera.getRoom(GameData.camera));
		assertEquals(11, Camera.getId(GameData.camera));
	}

	@Test
	public void f_boughtTheWayOnFromSceneTwoOpens() throws Exception {
		assertEquals(1, Progress.size());
		assertFalse(PlayerState.hasFlag(GameData.playerState, 0));
		enter(2, 0);
		assertTrue(walkOut(1));
		assertEquals(3, Camera.getRoom(GameData.camera));
	}

	@Test
	public void g_theMapPanelCentresOnTheSubRoom() throws Exception {
		enter(3, 4);
		Emu.key(-7);
		assertTrue(Emu.waitFor(7, 2, 1000));
		Emu.key(-2);
		Emu.key(-5);
		assertTrue(Emu.waitFor(7, 11, 1000));
		assertEquals(Camera.getRooms(GameData.camera)[4 * 5 + 1], GameData.camera.bTileX);
		Emu.key(-7);
		assertTrue(Emu.waitFor(7, 2, 1000));
	}
}
