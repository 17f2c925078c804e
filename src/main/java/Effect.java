import javax.microedition.lcdui.Graphics;

/**
 * Tiles (pack 67, animation = kind) and decorations (pack 66).
 */
public class Effect extends Sprite {

	public int kind;
	public short animId;
	public boolean enabled = true;

	public Effect(int kind) {
		this(kind, kind == 66 ? 66 : 67);
		if (kind != 66 && packs[packId] != null) {
			setAnimation(this, kind, 0);
		}
	}

	// the player uses its own pack
	protected Effect(int kind, int packId) {
		super(packId);
		this.kind = kind;
	}

	// (x, y) in px, param = facing
	public static void spawn(Effect e, int param, int x, int y, Camera camera) {
		e.x = x;
		e.y = y;
		e.homeX = x;
		e.facing = (byte) (param == 2 ? 2 : 1);
		e.active = true;
		if (packs[e.packId] != null) {
			setHitBox(e, e.hitBox);
		}
	}

	public static void animateTiles(Effect[] tiles) {
		if (tiles != null) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] != null && tiles[i].active) {
					update(tiles[i]);
					animateLayers(tiles[i]);
				}
			}
		}
	}

	// keeps each tile's box current; the player is pushed out of none (tiles are scenery here)
	public static void updateTiles(Effect[] tiles, LevelGrid player) {
		if (tiles != null) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] != null && tiles[i].active && packs[tiles[i].packId] != null) {
					setHitBox(tiles[i], tiles[i].hitBox);
				}
			}
		}
	}

	public static void animateDecorations(Effect[] decorations) {
		if (decorations != null) {
			for (int i = 0; i < decorations.length; i++) {
				if (decorations[i] != null) {
					update(decorations[i]);
					animateLayers(decorations[i]);
				}
			}
		}
	}

	// a tile whose anchor is above the player's feet is behind the player
	private static boolean behind(Effect t, LevelGrid player) {
		return player == null || t.y > player.y;
	}

	// the tiles behind the player
	public static void drawTiles(Effect[] tiles, Camera camera, LevelGrid player, int camX, int camY, Graphics g) {
		if (tiles != null) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] != null && behind(tiles[i], player)) {
					drawClipped(tiles[i], camera, 0, 0, 640, 360, g);
					drawLayers(tiles[i], tiles[i], 0, tiles[i].layerIds.length, camX, camY, false, g);
				}
			}
		}
	}

	// the other tiles, inside the clip rectangle
	public static void drawTilesClipped(Effect[] tiles, Camera camera, int camX, int camY, int cx, int cy, int cw, int ch, Graphics g) {
		if (tiles != null) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] != null && !behind(tiles[i], GameData.player)) {
					drawClipped(tiles[i], camera, cx, cy, cw, ch, g);
					drawLayers(tiles[i], tiles[i], 0, tiles[i].layerIds.length, camX, camY, false, g);
				}
			}
			g.setClip(0, 0, 640, 360);
		}
	}

	public static void drawDecorations(Effect[] decorations, LevelGrid player, Camera camera, int camX, int camY, Graphics g) {
		if (decorations != null) {
			for (int i = 0; i < decorations.length; i++) {
				Effect d = decorations[i];
				if (d != null) {
					drawClipped(d, camera, 0, 0, 640, 360, g);
					drawLayers(d, d, 0, d.layerIds.length, camX, camY, false, g);
				}
			}
		}
	}

	// the attack frames of pack 0 carry their own slash: nothing more is drawn
	public static void drawParts(LevelGrid player, int start, int count, int camX, int camY, Graphics g) {
	}

	public static void releaseSprites(Sprite[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null) {
					list[i].active = false;
					UiUtils.fillShorts(list[i].layerIds, (short) -1);
				}
			}
		}
	}
}
