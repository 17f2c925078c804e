/**
 * The player.
 */
public class LevelGrid extends Effect {

	public int[] health = {100, 100};
	public int[] energy = {3, 3};
	public int[] attackStats = new int[4];
	public int[] defenseStats = new int[4];
	public int[] skillLevels = new int[8];
	public int[] equipment = new int[8];
	public int[] records = new int[4];
	public short[] itemSlots = new short[20];
	public short[] unitSlots = new short[4];
	public short[] equippedSlots = new short[4];
	public int[] effectTimers = new int[17];
	public int[] actionFlags = new int[4];
	public boolean[] places = new boolean[2];

	public static Unit[] units = new Unit[4];
	public static byte[] unitStates = new byte[4];
	public static short[] itemFlags = new short[170];
	public static byte[] decorStates = new byte[237];

	public LevelGrid() {
		super(0);
	}

	public static void processInput(LevelGrid p) {
	}

	public static void move(LevelGrid p) {
	}

	public static void hitCharacters(LevelGrid p, Character[] characters, boolean all, int only) {
	}

	public static void touchDecorations(LevelGrid p, Effect[] decorations) {
	}

	public static void interact(LevelGrid p, Camera camera, Sprite[] props) {
	}

	public static boolean canExit(LevelGrid p) {
		return true;
	}

	public static void haltMotion(Effect p) {
	}

	public static void respawn(LevelGrid p) {
	}

	public static void resetPose(LevelGrid p) {
	}

	public static void equip(LevelGrid p, short item, int slot) {
	}

	public static void setLevel(LevelGrid p, int level) {
	}

	public static void degrade(LevelGrid p, int level) {
	}

	public static int speedFor(Sprite s) {
		return 5;
	}
}
