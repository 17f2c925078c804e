/*
 * Wraps a MIDP record store opened by name in the constructor, creating it when missing, and every
 * later call uses that store. Each operation turns any exception into a RuntimeException carrying
 * only the exception's text, so callers need no try blocks but lose the original exception.
 */
import javax.microedition.rms.RecordStore;

/**
 * A record store opened (created if missing) by name, with unchecked calls.
 */
public final class SaveStore {

	private RecordStore store;

	public SaveStore(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public int getRecordCount() {
		try {
			return store.getNumRecords();
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public byte[] getRecord(int id) {
		try {
			return store.getRecord(id);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public void setRecord(int id, byte[] b, int offset, int length) {
		try {
			store.setRecord(id, b, offset, length);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public int addRecord(byte[] b, int offset, int length) {
		try {
			// Returns the id the record store assigns to the new record; that id is what getRecord
			// and setRecord take.
			return store.addRecord(b, offset, length);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}
}
