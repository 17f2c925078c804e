// Stand-in for the operator's billing service, which does not exist here: a purchase request is
// answered after a short wait, and the answer is always "unpaid".
public final class Billing {

	public static final int PENDING = -1;
	public static final int UNPAID = 0;
	private static long answerAt;

	public static void request(String item) {
		answerAt = System.currentTimeMillis() + 1000;
	}

	public static int answer() {
		return System.currentTimeMillis() < answerAt ? PENDING : UNPAID;
	}
}
