import javax.microedition.lcdui.Graphics;

/**
 * Enemies (kind 0 and 1) and bosses (kind 2 and 3).
 */
public class Character extends Sprite {

	public int kind;
	public boolean boss;
	public boolean enabled = true;
	public short[] timers = new short[4];

	public Character(int type) {
		super(1);
	}

	public static void spawn(Character c, int param, int x, int y, Camera camera) {
	}

	public static void think(Character[] list, LevelGrid player, Camera camera) {
	}

	public static void update(Character[] list, LevelGrid player, Camera camera) {
	}

	public static void collide(Character[] list, LevelGrid player, boolean all, int only) {
	}

	public static void drawAll(Character[] list, Camera camera, LevelGrid player, int camX, int camY, boolean behind, Graphics g) {
	}

	public static void drawLayers(Character[] list, LevelGrid player, int start, int count, int camX, int camY, boolean mirror, boolean behind, Graphics g) {
	}

	public static void drawEffects(Character[] list, int camX, int camY, Graphics g) {
	}

	public static int findBoss(Character[] list) {
		return -1;
	}

	public static void release(Character[] list) {
	}

	public static void applyDefeated(byte[] flags, short[] data, Character c) {
	}
}
