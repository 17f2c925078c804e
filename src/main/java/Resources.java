import javax.microedition.lcdui.Image;

/**
 * Loaded images: the map image of each theme (tileset, with backgrounds[theme] naming its slot)
 * and the image of each sprite pack (sheet, with sheets[pack]). -1 stands for "none".
 */
public final class Resources {

	public static Image[] tileset = new Image[11];
	public static short[][] backgrounds = new short[11][];
	public static Image[] sheet = new Image[80];
	public static short[][] sheets = new short[80][];

	public static void loadMap(int theme) {
		if (theme >= 0) {
			tileset[theme] = UiUtils.loadImage("/data/mapimage/map_" + theme + ".png");
			backgrounds[theme] = new short[]{(short) theme};
		}
	}

	public static void unloadMap(int theme) {
		if (theme >= 0) {
			tileset[theme] = null;
			backgrounds[theme] = null;
		}
	}

	public static void unloadPack(int id) {
		sheet[id] = null;
		sheets[id] = null;
	}
}
