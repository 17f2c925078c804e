/*
 * Starts the game. The first startApp reads five properties from the application descriptor into
 * static fields and creates the canvas once. Every later call only shows that same canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas. The addresses come from the application descriptor.
 */
public class GameMIDlet extends MIDlet {

	public static String Tj1Url;
	public static String Tj2Url;
	public static String Tj3Url;
	public static String QQGameUrl;
	public static String GameCenterName;
	private GameScreen2 canvas;

	protected void startApp() {
		if (canvas == null) {
			Tj1Url = getAppProperty("Tj1Url");
			Tj2Url = getAppProperty("Tj2Url");
			Tj3Url = getAppProperty("Tj3Url");
			QQGameUrl = getAppProperty("QQGameUrl");
			GameCenterName = getAppProperty("GameCenterName");
			canvas = new GameScreen2(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// The unconditional flag is not read.
		notifyDestroyed();
	}
}
