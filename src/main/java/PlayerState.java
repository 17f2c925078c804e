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
			// after a purchase, once its message is read
			if (Hud.messageTimer == 0) {
				toTitle();
			}
		} else if (state == 1) {
			// waiting for the billing service's answer
		} else if (GameScreen.isActionHeld(0)) {
			GameScreen.pressAction(0);
			state = 1;
			Billing.request("full");
		} else if (GameScreen.isActionHeld(1)) {
			GameScreen.pressAction(1);
			toTitle();
		}
	}

	/**
	 * The billing service's answer to the pending request, on whatever screen shows: a paid one
	 * records the purchase, and the title follows the start screen.
	 */
	public static void answer(boolean paid) {
		if (paid) {
			Progress.add("full");
			startScreen = menuScreen;
			Hud.showMessage("购买成功");
		} else {
			Hud.showMessage("购买未完成");
		}
		state = 0;
	}

	private static void toTitle() {
		GameScreen.setState(29, 0);
		GameScreen.setFade(255, 0, 0, 20);
		GameScreen.playTrack(1);
	}
}
