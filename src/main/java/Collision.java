/**
 * Rectangle tests and the script state.
 */
public final class Collision {

	// -1 while no script runs
	public static int activeScript = -1;
	public static int hitKey;
	public static int flashColor;

	public static int run(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh, int side) {
		return 3000;
	}

	public static void init() {
	}

	public static void clear() {
	}

	public static void loadScripts(int layout, Effect[] tiles) {
	}

	public static boolean runScript(LevelGrid player, Effect[] tiles, Camera camera, Hud hud) {
		return false;
	}

	public static void resolvePlayer(LevelGrid player, Camera camera, Effect[] tiles, Character[] characters, Sprite[] props) {
	}

	public static void resolveCamera(Camera camera, LevelGrid player, Effect[] tiles, Character[] characters, Sprite[] props) {
	}
}
