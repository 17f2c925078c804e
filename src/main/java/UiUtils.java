import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: images, fonts, random numbers, array fills, key tables, touch rectangles,
 * the data file readers Camera uses and a few drawing helpers.
 */
public final class UiUtils {

	public static Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)};

	// one bit per entry of GameScreen's keymap (21 keys)
	public static int[] keyBits = new int[21];
	static {
		for (int i = 0; i < keyBits.length; i++) {
			keyBits[i] = 1 << i;
		}
	}

	// key codes bound to each action; every key is in GameScreen's keymap
	public static int[][] actionKeys = {
		{-5, -6, 53, 48},	// 0 confirm
		{-7},		// 1 back, the game menu
		{-1, 50},	// 2 up, jump
		{-2, 56},	// 3 down
		{53, -5},	// 4 attack
		{-3, 52},	// 5 left
		{-4, 54},	// 6 right
		{},
		{-6, -5},	// 8 yes
		{},
		{49},		// 10 first entry
		{51},		// 11 third entry
		{},
		{},
		{},
		{},
		{},
		{50}};		// 17 second entry

	private static Random rnd = new Random();

	// game transform (bit 2 mirror, low bits quarter turns clockwise) to MIDP's TRANS_ values
	private static int[] transforms = {0, 5, 3, 6, 2, 7, 1, 4};

	public static Image createImage(int w, int h) {
		return Image.createImage(w, h);
	}

	// null when the image can't be read
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			return null;
		}
	}

	// 0 .. n - 1
	public static int random(int n) {
		return rnd.nextInt(n);
	}

	// -n .. n
	public static int randomRange(int n) {
		return rnd.nextInt(2 * n + 1) - n;
	}

	// -n/2 .. n/2
	public static int randomSpread(int n) {
		return rnd.nextInt(n + 1) - (n >> 1);
	}

	public static void fillShorts(short[] a, short v) {
		for (int i = 0; i < a.length; i++) {
			a[i] = v;
		}
	}

	public static void fillInts(int[] a, short v) {
		for (int i = 0; i < a.length; i++) {
			a[i] = v;
		}
	}

	public static void fillBytes(byte[] a, byte v) {
		for (int i = 0; i < a.length; i++) {
			a[i] = v;
		}
	}

	public static void fillGrid(byte[][] a, byte v) {
		for (int i = 0; i < a.length; i++) {
			fillBytes(a[i], v);
		}
	}

	public static void fill(short[][] a, short v) {
		for (int i = 0; i < a.length; i++) {
			fillShorts(a[i], v);
		}
	}

	// index of v in a, or -1
	public static int indexOf(int v, int[] a) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	public static int findShort(short v, short[] a) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	// the touch tables pass the zone's bottom edge (y + height): the top is bottom - h
	public static int[] makeRect(int x, int bottom, int w, int h) {
		return new int[]{x, bottom - h, w, h};
	}

	public static boolean contains(int x, int y, int[] r) {
		return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
	}

	// a w by h region of src at (sx, sy) onto g at (x, y) with the game's transform
	public static void drawRegion(Graphics g, Image src, int x, int y, int anchor, int transform, int sx, int sy, int w, int h) {
		if (src != null) {
			g.drawRegion(src, sx, sy, w, h, transforms[transform], x, y, anchor);
		}
	}

	public static void drawSpriteFrame(Graphics g, Image img, int x, int y, int anchor, int transform, int sx, int sy, int w, int h) {
		drawRegion(g, img, x, y, anchor, transform, sx, sy, w, h);
	}

	public static boolean rectVisible(int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
		return x < cx + cw && x + w > cx && y < cy + ch && y + h > cy;
	}

	// big-endian signed value of all the bytes of b
	public static int value(byte[] b) {
		int v = b[0];
		for (int i = 1; i < b.length; i++) {
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}

	public static InputStream load(String path) {
		return UiUtils.class.getResourceAsStream(path);
	}

	// the whole stream
	public static byte[] getData(InputStream in) throws IOException {
		byte[] b = new byte[256];
		int n = 0;
		int r;
		while ((r = in.read(b, n, b.length - n)) > 0) {
			n += r;
			if (n == b.length) {
				byte[] c = new byte[n << 1];
				System.arraycopy(b, 0, c, 0, n);
				b = c;
			}
		}
		in.close();
		byte[] data = new byte[n];
		System.arraycopy(b, 0, data, 0, n);
		return data;
	}

	// rows, columns, then the shorts row by row
	public static short[][] getShortTable(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		short[][] t = new short[dis.readShort()][dis.readShort()];
		for (int i = 0; i < t.length; i++) {
			for (int j = 0; j < t[i].length; j++) {
				t[i][j] = dis.readShort();
			}
		}
		dis.close();
		return t;
	}

	// one line in color with an outline of the given width in outline
	public static void drawText(String s, int x, int y, int anchor, Graphics g, Font font, int color, int outline, int width) {
		g.setFont(font);
		g.setColor(outline);
		for (int dx = -width; dx <= width; dx += width) {
			for (int dy = -width; dy <= width; dy += width) {
				if (dx != 0 || dy != 0) {
					g.drawString(s, x + dx, y + dy, anchor);
				}
			}
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// a square of side size around (x, y)
	public static void drawMarker(int x, int y, int size, int color, Graphics g) {
		g.setColor(color);
		g.drawRect(x - (size >> 1), y - (size >> 1), size, size);
	}
}
