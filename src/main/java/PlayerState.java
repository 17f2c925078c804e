/**
 * The start screen (substate 4/25) and the trial lock. While nothing is bought the start screen is
 * the trial notice with buy / later, and flag 0 locks the way on at scene 2.
 */
public final class PlayerState {

	public static final int helpScreen = 1;
	public static final int menuScreen = 2;
	public static int startScreen;
	// 1 while a purchase request is pending
	public static int state;
	private int flags;

	public static void init(PlayerState ps) {
		if (Progress.size() == 0) {
			ps.flags |= 1;
		}
	}

	public static boolean hasFlag(PlayerState ps, int flag) {
		return (ps.flags & (1 << flag)) != 0;
	}

	/**
	 * ps may still be null here: the start screen runs before state 2 creates it.
	 */
	public static void update(PlayerState ps, Hud hud) {
		if (startScreen == menuScreen) {
			toTitle();
		} else if (state == 1) {
			if (Billing.answer() != Billing.PENDING) {
				state = 0;
				Hud.showMessage("购买未完成");
			}
		} else if (GameScreen.isActionHeld(0)) {
			GameScreen.pressAction(0);
			state = 1;
			Billing.request("full");
		} else if (GameScreen.isActionHeld(1)) {
			GameScreen.pressAction(1);
			toTitle();
		}
	}

	private static void toTitle() {
		GameScreen.setState(29, 0);
		GameScreen.setFade(255, 0, 0, 20);
		GameScreen.playTrack(1);
	}
}
