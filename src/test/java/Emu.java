import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless launcher inside the test JVM (record stores in
 * memory) and drives it as a player would: keys, taps, waiting for a state.
 */
final class Emu {

	static void start() {
		Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "640", "360",
			"--propertiesjad", "game.jad", "GameMIDlet"});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		Thread.sleep(120);
		display().keyReleased(code);
		Thread.sleep(200);
	}

	static void hold(int code, long ms) throws InterruptedException {
		display().keyPressed(code);
		Thread.sleep(ms);
		display().keyReleased(code);
	}

	static void tap(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		Thread.sleep(120);
		display().pointerReleased(x, y);
		Thread.sleep(200);
	}

	/**
	 * Waits until the game is in state / substate (-1: any substate); false after ms.
	 */
	static boolean waitFor(int state, int subState, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (GameData.states[0] == state && (subState < 0 || GameData.subStates[0] == subState)) {
				return true;
			}
			Thread.sleep(20);
		}
		System.out.println("waitFor " + state + "/" + subState + ": at " + GameData.states[0] + "/" + GameData.subStates[0]);
		return false;
	}

	/**
	 * From the start to the title menu with the sound off (4/20 -> 4/25 -> 29 with its menu).
	 */
	static void toTitle() throws InterruptedException {
		toTitle(false);
	}

	/**
	 * The same; with paid, the start screen buys the full game, the billing stand-in set to
	 * answer paid.
	 */
	static void toTitle(boolean paid) throws InterruptedException {
		start();
		if (!waitFor(4, 20, 20000)) {
			throw new AssertionError("no sound prompt");
		}
		key(-7);
		waitFor(4, 25, 3000);
		Billing.paid = paid;
		key(paid ? -6 : -7);
		waitForMenu();
	}

	/**
	 * From the start, the full game bought, through "new game" (no save yet) and the skipped
	 * story into free play.
	 */
	static void toFreePlay() throws InterruptedException {
		toTitle(true);
		newGame();
	}

	// from the title menu through "new game" and the skipped story into free play
	static void newGame() throws InterruptedException {
		key(-5);
		if (!waitFor(31, -1, 30000)) {
			throw new AssertionError("no story");
		}
		key(-7);
		if (!waitFor(7, 0, 20000)) {
			throw new AssertionError("no free play");
		}
	}

	/**
	 * Waits for the title (29) to finish its intro and show the menu.
	 */
	static void waitForMenu() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while ((GameData.states[0] != 29 || GameData.vars[60] != 1) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (GameData.vars[60] != 1) {
			throw new AssertionError("no title menu");
		}
	}
}
