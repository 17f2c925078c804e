import javax.microedition.lcdui.Graphics;

/**
 * Tiles (pack 67, animation = kind) and decorations (pack 66).
 */
public class Effect extends Sprite {

	public int kind;
	public short animId;
	public boolean enabled = true;

	public Effect(int kind) {
		super(kind == 66 ? 66 : 67);
		this.kind = kind;
	}

	public static void spawn(Effect e, int param, int x, int y, Camera camera) {
	}

	public static void animateTiles(Effect[] tiles) {
	}

	public static void updateTiles(Effect[] tiles, LevelGrid player) {
	}

	public static void animateDecorations(Effect[] decorations) {
	}

	public static void drawTiles(Effect[] tiles, Camera camera, LevelGrid player, int camX, int camY, Graphics g) {
	}

	public static void drawTilesClipped(Effect[] tiles, Camera camera, int camX, int camY, int cx, int cy, int cw, int ch, Graphics g) {
	}

	public static void drawDecorations(Effect[] decorations, LevelGrid player, Camera camera, int camX, int camY, Graphics g) {
	}

	public static void drawParts(LevelGrid player, int start, int count, int camX, int camY, Graphics g) {
	}

	public static void releaseSprites(Sprite[] list) {
	}
}
