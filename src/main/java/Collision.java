/**
 * Rectangle tests, the solid cells of the room, and the scripts: a kind-4 tile of a sub-room in
 * sceneChanges changes the scene when the player touches it (no script language).
 */
public final class Collision {

	// -1 while no script runs
	public static int activeScript = -1;
	public static int hitKey;
	public static int flashColor;
	// entries: scene, sub-room, target scene, target sub-room
	private static byte[][] sceneChanges = {{0, 5, 1, 0}, {17, 18, 18, 0}};
	// the entry of the loaded sub-room, or -1
	private static int armed = -1;

	/**
	 * Rectangles a and b are left, top, width, height with y upward (each spans [top - h, top]).
	 * Returns the horizontal distance between the centres (< 3000) when they overlap, else 3000.
	 */
	public static int overlapDistance(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh, int side) {
		if (ax < bx + bw && bx < ax + aw && ay - ah < by && by - bh < ay) {
			int d = (ax << 1) + aw - (bx << 1) - bw;
			d = (d < 0 ? -d : d) >> 1;
			return d < 3000 ? d : 2999;
		}
		return 3000;
	}

	public static boolean overlaps(int[] a, int[] b) {
		return overlapDistance(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3], 0) < 3000;
	}

	// a cell of Camera.getLevel3 >= 0 is solid, and so is all below the map
	public static boolean solidAt(Camera camera, int px, int py) {
		if (py < 0) {
			return true;
		}
		short[][] grid = camera == null ? null : Camera.getLevel3(camera);
		if (grid == null || px < 0) {
			return false;
		}
		int cx = px / 20;
		int cy = py / 20;
		return cx < grid.length && cy < grid[cx].length && grid[cx][cy] >= 0;
	}

	// true when the box from (left, bottom) of size w x h touches a solid cell
	public static boolean solidBox(Camera camera, int left, int bottom, int w, int h) {
		for (int cx = left < 0 ? -1 : left / 20; cx * 20 < left + w; cx++) {
			for (int cy = bottom < 0 ? -1 : bottom / 20; cy * 20 < bottom + h; cy++) {
				if (solidAt(camera, cx < 0 ? -1 : cx * 20, cy < 0 ? -1 : cy * 20)) {
					return true;
				}
			}
		}
		return false;
	}

	// moves s by dx px; a body (2 * half wide, h high) stops at the first solid cell, unless it
	// is inside one already; true when stopped
	public static boolean stepX(Sprite s, Camera camera, int dx, int half, int h) {
		int dir = dx < 0 ? -1 : 1;
		boolean free = !solidBox(camera, s.x - half, s.y, half << 1, h);
		for (int i = dx * dir; i > 0; i--) {
			if (free && solidBox(camera, s.x + dir - half, s.y, half << 1, h)) {
				return true;
			}
			s.x += dir;
		}
		return false;
	}

	// the same upward or downward: lands on a floor, bumps the head on a ceiling
	public static boolean stepY(Sprite s, Camera camera, int dy, int half, int h) {
		int dir = dy < 0 ? -1 : 1;
		boolean free = !solidBox(camera, s.x - half, s.y, half << 1, h);
		for (int i = dy * dir; i > 0; i--) {
			if (free && solidBox(camera, s.x - half, s.y + dir, half << 1, h)) {
				return true;
			}
			s.y += dir;
		}
		// standing still on a floor counts as stopped
		return dy == 0 && solidBox(camera, s.x - half, s.y - 1, half << 1, 1);
	}

	// lifts a body that is inside solid cells onto the first free place above
	public static void pushOut(Sprite s, Camera camera, int half, int h) {
		for (int i = 0; i < 200 && solidBox(camera, s.x - half, s.y, half << 1, h); i++) {
			s.y = (s.y / 20 + 1) * 20;
		}
	}

	// the sub-room's width and height in px
	public static int roomWidth(Camera camera) {
		int w = Camera.getWidth(camera);
		if (camera.bounds[2] > 0 && (w <= 0 || camera.bounds[2] < w)) {
			w = camera.bounds[2];
		}
		return w;
	}

	public static int roomHeight(Camera camera) {
		int h = Camera.getHeight(camera);
		if (camera.bounds[3] > 0 && (h <= 0 || camera.bounds[3] < h)) {
			h = camera.bounds[3];
		}
		return h;
	}

	public static void init() {
		clear();
	}

	public static void clear() {
		activeScript = -1;
		hitKey = 0;
		flashColor = 0;
		GameData.vars[72] = 0;
		GameData.vars[73] = 0;
		GameData.vars[74] = 0;
	}

	// arms the kind-4 tiles of the loaded sub-room when it has an entry in sceneChanges
	public static void loadScripts(int layout, Effect[] tiles) {
		activeScript = -1;
		armed = -1;
		for (int i = 0; i < sceneChanges.length; i++) {
			if (sceneChanges[i][0] == Camera.getRoom(GameData.camera) && sceneChanges[i][1] == Camera.getId(GameData.camera)) {
				armed = i;
			}
		}
	}

	/**
	 * In free play, with no boss alive, an armed kind-4 tile that the player touches starts its
	 * script (activeScript is its index in tiles); the next tick runs its command, the scene
	 * change through the room-change loader, and returns true.
	 */
	public static boolean runScript(LevelGrid player, Effect[] tiles, Camera camera, Hud hud) {
		if (activeScript >= 0) {
			Camera.setRoom(camera, sceneChanges[armed][2]);
			Camera.setOffsetRoom(camera, sceneChanges[armed][3]);
			GameData.vars[25] = 2;
			GameScreen.setState(22, 0);
			activeScript = -1;
			return true;
		}
		if (armed >= 0 && tiles != null && GameData.states[0] == 7 && GameData.subStates[0] == 0 && !GameData.paused
				&& Character.findBoss(GameData.characters) < 0) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i].kind == 4 && overlaps(player.hitBox, tiles[i].hitBox)) {
					activeScript = i;
				}
			}
		}
		return false;
	}

	// keeps the player inside the sub-room and out of solid cells
	public static void resolvePlayer(LevelGrid player, Camera camera, Effect[] tiles, Character[] characters, Sprite[] props) {
		if (player != null && camera != null && Sprite.packs[player.packId] != null) {
			LevelGrid.keepInside(player, camera);
		}
	}

	// while no script runs, Camera.adjust eases toward the player (vars[42], [30], [31] 0)
	public static void resolveCamera(Camera camera, LevelGrid player, Effect[] tiles, Character[] characters, Sprite[] props) {
		if (activeScript < 0) {
			GameData.vars[42] = 0;
			GameData.vars[30] = 0;
			GameData.vars[31] = 0;
		}
	}
}
