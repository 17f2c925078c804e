import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The game's shared state. GameScreen extends it and uses its fields unqualified; Camera reads
 * them as GameData.x, GameScreen2 as GameData.x or GameScreen.x. The sizes keep saveGame's
 * record inside its 4000 bytes.
 */
public class GameData {

	// [0] current, [1] previous; the boot chain starts at the logo (33)
	public static byte[] states = {33, 33};
	public static byte[] subStates = new byte[2];
	public static byte returnState;
	public static short[] vars = new short[103];
	public static int[] stats = new int[64];

	public static Camera camera;
	public static LevelGrid player;
	public static Effect[] tiles;
	public static Sprite[] props;
	public static Character[] characters;
	public static Effect[] decorations;
	public static Hud[] huds = new Hud[21];
	public static Hud activeHud;
	public static Hud gameHud;
	public static Hud titleHud;
	public static Sprite loadingSprite;
	public static Sprite titleSprite;
	public static Sprite storySprite;
	public static Sprite itemSprite;
	public static Sprite[] weatherSprites;
	public static Sprite[] weatherExtras;
	public static PlayerState playerState;

	public static boolean paused;
	public static boolean revealMap;
	public static byte saveState = -1;
	public static byte difficulty;
	public static byte bonusLevel;

	public static int keysHeld;
	public static int keysPressed;
	public static int keysReleased;
	public static int keyDelay;
	public static int[] loadCounter = new int[2];
	public static int[] stageCounter = new int[1];
	// [0] units of 45000 ticks, [1] ticks in the unit, [2] the cap of [0]
	public static int[] playTime = {0, 0, 99};
	public static int[] timeParts = new int[3];
	public static int[] scores = new int[18];
	public static int[] fade = new int[6];
	public static int[] menuSelection = new int[1];

	public static Player[] musicPlayers = new Player[7];
	public static int loopingTrack = -1;
	public static int pendingTrack = -1;
	public static int[][] musicHistory = new int[2][3];

	// the bottom band of themes 5 and 6 (Camera.enter)
	public static Image skyImage;
	public static Image cloudImage;
	public static Graphics skyGraphics;
	public static Image sceneImage;
	public static int roomUnitWidth = 640;
}
