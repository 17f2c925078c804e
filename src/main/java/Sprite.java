import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable object in the world (y grows upward): its pack (/data/sprite/pack_N.mid and .png),
 * animation, frame and extra layers.
 */
public class Sprite {

	public static Sprite[] packs = new Sprite[80];
	// pack data: frameData[f] = {srcX, srcY, w, h, offX, offY}, animations[a] = frame indices
	public short[][] frameData;
	public short[][] animations;

	public int packId = -1;
	public int x;
	public int y;
	public int homeX;
	public byte facing = 1;
	// [0] animation, [1] 1 when it plays once
	public int[] animation = new int[2];
	public short frame;
	public boolean finished;
	public boolean active = true;
	public int[] speed = new int[1];
	public int speedClass;
	// layer rows: pack, animation, frame, visible, once, x, y, position mode (0 screen, 2 world, 3 relative)
	public short[][] layers = new short[0][10];
	public short[] layerIds = new short[0];
	public int[] box;
	public int[] hitBox = new int[4];

	public Sprite() {
	}

	public Sprite(int packId) {
		this.packId = packId;
		loadPack(packId);
	}

	public static void loadPack(int id) {
		if (packs[id] != null) {
			return;
		}
		Sprite pack = new Sprite();
		try {
			DataInputStream dis = new DataInputStream(UiUtils.load("/data/sprite/pack_" + id + ".mid"));
			pack.frameData = new short[dis.readShort()][6];
			for (int i = 0; i < pack.frameData.length; i++) {
				for (int j = 0; j < 6; j++) {
					pack.frameData[i][j] = dis.readShort();
				}
			}
			pack.animations = new short[dis.readShort()][];
			for (int i = 0; i < pack.animations.length; i++) {
				pack.animations[i] = new short[dis.readShort()];
				for (int j = 0; j < pack.animations[i].length; j++) {
					pack.animations[i][j] = dis.readShort();
				}
			}
			dis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		packs[id] = pack;
		Resources.sheet[id] = UiUtils.loadImage("/data/sprite/pack_" + id + ".png");
		Resources.sheets[id] = new short[]{(short) id};
	}

	public static void setX(Sprite s, int x) {
		s.x = x;
	}

	public static void setY(Sprite s, int y) {
		s.y = y;
	}

	public static void setHomeX(Sprite s, int x) {
		s.homeX = x;
		s.x = x;
	}

	public static void setAnimation(Sprite s, int anim, int once) {
		s.animation[0] = anim;
		s.animation[1] = once;
		s.frame = 0;
		s.finished = false;
	}

	public static void place(Sprite s, int x, int y, int anim, int once) {
		s.x = x;
		s.y = y;
		setAnimation(s, anim, once);
	}

	// steps the animation; one that plays once stops on its last frame, finished
	public static void update(Sprite s) {
		if (s == null || s.packId < 0 || packs[s.packId] == null) {
			return;
		}
		if (s.frame + 1 < packs[s.packId].animations[s.animation[0]].length) {
			s.frame++;
		} else if (s.animation[1] == 1) {
			s.finished = true;
		} else {
			s.frame = 0;
		}
	}

	public static void updateAll(Sprite[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				update(list[i]);
			}
		}
	}

	// the current frame's rectangle in the world: left, top, width, height
	public static void computeBox(Sprite s, int packId, int[] box) {
		Sprite pack = packs[packId];
		short[] f = pack.frameData[pack.animations[s.animation[0]][s.frame]];
		box[0] = s.x + f[4];
		box[1] = s.y - f[5];
		box[2] = f[2];
		box[3] = f[3];
	}

	public static void setHitBox(Sprite s, int[] box) {
		computeBox(s, s.packId, box);
	}

	public static int screenX(int x, int camX, int left) {
		return x - camX + left;
	}

	// world y (upward) to screen y (downward) in a view of the given height
	public static int screenY(int y, int camY, int top, int height) {
		return top + height - (y - camY);
	}

	// frame f of a pack, its anchor at world (x, y) seen from (camX, camY); facing 2 mirrors
	public static void drawFrame(int packId, int facing, javax.microedition.lcdui.Image[] sheet, short[] slots, int f, int x, int y, int camX, int camY, Graphics g, int cx, int cy, int cw, int ch) {
		if (packs[packId] == null || slots == null) {
			return;
		}
		short[] fr = packs[packId].frameData[f];
		int sx = screenX(x, camX, 0);
		int sy = screenY(y, camY, 0, 360) + fr[5];
		if (facing == 2) {
			sx -= fr[4] + fr[2];
		} else {
			sx += fr[4];
		}
		if (UiUtils.rectVisible(sx, sy, fr[2], fr[3], cx, cy, cw, ch)) {
			g.setClip(cx, cy, cw, ch);
			UiUtils.drawRegion(g, sheet[slots[0]], sx, sy, 20, facing == 2 ? 4 : 0, fr[0], fr[1], fr[2], fr[3]);
		}
	}

	public static void drawClipped(Sprite s, Camera camera, int cx, int cy, int cw, int ch, Graphics g) {
		if (s == null || !s.active || packs[s.packId] == null) {
			return;
		}
		drawFrame(s.packId, s.facing, Resources.sheet, Resources.sheets[s.packId], packs[s.packId].animations[s.animation[0]][s.frame], s.x, s.y, Camera.getX(camera), Camera.getY(camera), g, cx, cy, cw, ch);
	}

	// the sprites of list whose pack lies in first .. first + count - 1
	public static void drawRange(Sprite[] list, Camera camera, int first, int count, Graphics g) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].packId >= first && list[i].packId < first + count) {
					drawClipped(list[i], camera, 0, 0, 640, 360, g);
				}
			}
		}
	}

	public static void addLayer(short[][] layers, short[] layerIds, int slot, int packId, int anim, int x, int y, int visible, int once, int mode) {
		loadPack(packId);
		short[] l = layers[slot];
		l[0] = (short) packId;
		l[1] = (short) anim;
		l[2] = 0;
		l[3] = (short) visible;
		l[4] = (short) once;
		l[5] = (short) x;
		l[6] = (short) y;
		l[7] = (short) mode;
		layerIds[slot] = (short) slot;
	}

	public static void removeLayer(Sprite s, int slot) {
		s.layerIds[slot] = -1;
	}

	// steps every layer; one that plays once is removed at its end
	public static void animateLayers(Sprite s) {
		for (int i = 0; i < s.layerIds.length; i++) {
			if (s.layerIds[i] >= 0) {
				short[] l = s.layers[i];
				if (l[2] + 1 < packs[l[0]].animations[l[1]].length) {
					l[2]++;
				} else if (l[4] == 1) {
					s.layerIds[i] = -1;
				} else {
					l[2] = 0;
				}
			}
		}
	}

	public static void updateLayers(Sprite s) {
		if (s != null) {
			animateLayers(s);
		}
	}

	// layers start .. start + count - 1 of s; with mirror they turn with owner's facing
	public static void drawLayers(Sprite s, Sprite owner, int start, int count, int camX, int camY, boolean mirror, Graphics g) {
		if (s == null) {
			return;
		}
		for (int i = start; i < start + count && i < s.layerIds.length; i++) {
			short[] l = s.layers[i];
			if (s.layerIds[i] < 0 || l[3] == 0) {
				continue;
			}
			int lx = l[5];
			int ly = l[6];
			int cx = camX;
			int cy = camY;
			if (l[7] == 0) {
				// screen position: undo the world to screen step
				cx = 0;
				cy = 0;
				ly = 360 - ly;
			} else if (l[7] == 3) {
				lx += s.x;
				ly += s.y;
			}
			int facing = mirror && owner != null ? owner.facing : 1;
			drawFrame(l[0], facing, Resources.sheet, Resources.sheets[l[0]], packs[l[0]].animations[l[1]][l[2]], lx, ly, cx, cy, g, 0, 0, 640, 360);
		}
	}
}
