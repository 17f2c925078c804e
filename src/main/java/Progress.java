import javax.microedition.midlet.MIDlet;

/**
 * The record of purchases, one record each; opened with the MIDlet at start.
 */
public final class Progress {

	private static SaveStore store;

	public Progress(MIDlet midlet) {
		store = new SaveStore("purchases");
	}

	public static int size() {
		return store.getRecordCount();
	}

	public static void add(String item) {
		byte[] b = item.getBytes();
		store.addRecord(b, 0, b.length);
	}
}
