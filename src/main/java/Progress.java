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
		return store == null ? 0 : store.getRecordCount();
	}
}
