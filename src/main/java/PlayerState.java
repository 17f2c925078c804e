/**
 * The start screen and the trial lock.
 */
public final class PlayerState {

	public static final int helpScreen = 1;
	public static final int menuScreen = 2;
	public static int startScreen;
	// 1 while a purchase request is pending
	public static int state;
	private int flags;

	public static void init(PlayerState ps) {
	}

	public static boolean hasFlag(PlayerState ps, int flag) {
		return (ps.flags & (1 << flag)) != 0;
	}

	public static void update(PlayerState ps, Hud hud) {
	}
}
