import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game HUD and the panels.
 */
public class Hud extends Sprite {

	public static int offsetX;
	public static int offsetY;
	public static short[] menuItems;
	public static int panelState;
	public static short[] slotTypes = new short[1];
	public static int[] slotIndex = new int[1];
	public static byte[] params = new byte[4];
	public static String[] roomNames = new String[37];
	public static byte lastDoor = -1;
	public static byte savedDoor = -1;
	public static byte[] defeatedFlags = new byte[21];
	public static short[] defeatedData = new short[21];
	public static short[] itemCounts = new short[20];

	public static void show(Hud h, LevelGrid p, int mode) {
	}

	public static void handleInput(Hud h, LevelGrid p, Camera camera) {
	}

	public static void update(Hud h, LevelGrid p) {
	}

	public static void animate(Hud h, LevelGrid p) {
	}

	public static void refresh() {
	}

	public static void draw(Hud h, LevelGrid p, Graphics g, int camX, int camY) {
	}

	public static void drawLayer(Hud h, LevelGrid p, Graphics g, int camX, int camY, int layer) {
	}

	public static void drawTop(Hud h, LevelGrid p, Graphics g, int camX, int camY) {
	}

	public static void drawText(Graphics g, String s, int color, int x, int y, int lineHeight, int w, int h, int first, int anchor, Font font, int dx, int dy) {
	}

	public static void reset(Hud h) {
	}

	public static void clearLayers(Hud h) {
	}

	public static void open(Hud h, LevelGrid p) {
	}

	public static void loadMenu(int i) {
	}

	public static void loadAssets(int stage, LevelGrid p, Effect[] tiles) {
	}

	public static void releaseAll(Hud[] huds) {
	}

	public static boolean moveSelection(short[] items, int[] selection, int up, int down) {
		return false;
	}

	public static void clear(int i) {
	}

	public static void registerTiles(Effect[] tiles, Camera camera) {
	}

	public static void attachTiles(Effect[] tiles, Camera camera) {
	}
}
