import java.util.Timer;
import java.util.TimerTask;

// Stand-in for the operator's billing service, which does not exist here: a purchase request is
// answered after a short wait, and hands its answer to PlayerState. Every run of the program
// answers unpaid; only test code sets paid.
public final class Billing {

	// the answer every request gets
	public static boolean paid;

	public static void request(String item) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				PlayerState.answer(paid);
			}
		}, 1000);
	}
}
