/*
 * Saves and reads single values in the MIDP record store system, one named store per key with the
 * value held in record 1. writeRecord first overwrites record 1 and, when that record does not
 * exist yet, adds it instead; a newly created store gives its first record ID 1, so later saves
 * overwrite it. saveBoolean and readBoolean encode and decode a boolean with data streams,
 * readRecord returns record 1's bytes or null for an empty store, and exists checks the store list
 * without opening anything.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Utility class for handling RMS storage
public final class RecordStorage {

	/**
	 * Failures other than a missing record are rethrown as RecordStoreException with the key and
	 * the original exception in the message.
	 */
	private static void writeRecord(byte[] data, String key)
			throws RecordStoreException {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore
					.openRecordStore(key, true);
			// On a store with no records, setRecord on ID 1 throws InvalidRecordIDException, which
			// sends control to the add branch below.
			recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
		} catch (InvalidRecordIDException exception) {
			// No record yet, so add the first one
			try {
				recordStore = RecordStore.openRecordStore(key,
						true);
				recordStore.addRecord(data, 0, data.length);
				recordStore.closeRecordStore();
			} catch (RecordStoreFullException fullException) {
				// The store was opened twice, so it is closed here as well as in finally.
				recordStore.closeRecordStore();
				throw new RecordStoreException("RecordStore full trying to save " + key + "\n\n" + fullException);
			} catch (RecordStoreNotFoundException notFoundException) {
				throw new RecordStoreException("RecordStore not found trying to save " + key + "\n\n" + notFoundException);
			} catch (RecordStoreNotOpenException notOpenException) {
				throw new RecordStoreException("RecordStore not open trying to save " + key + "\n\n" + notOpenException);
			} finally {
				try {
					recordStore.closeRecordStore();
				} catch (Exception closeException) {
					closeException.printStackTrace();
				}
			}
		} catch (RecordStoreFullException fullException) {
			if (recordStore != null)
				recordStore.closeRecordStore();
			throw new RecordStoreException("RecordStore full trying to update " + key + "\n\n" + fullException);
		} catch (RecordStoreNotFoundException notFoundException) {
			throw new RecordStoreException("RecordStore not found trying to update " + key + "\n\n" + notFoundException);
		} catch (RecordStoreNotOpenException notOpenException) {
			throw new RecordStoreException("RecordStore not open trying to update " + key + "\n\n" + notOpenException);
		}
	}

	public static void saveBoolean(boolean flag, String key)
			throws IOException, RecordStoreException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		dataStream.writeBoolean(flag);
		// A boolean encodes as one byte, so the stored record is one byte long.
		writeRecord(byteStream.toByteArray(), key);
	}

	public static byte[] readRecord(String key) throws RecordStoreException {
		byte data[] = null;
		RecordStore recordStore = null;
		try {
			// Opening with create set to true means reading an absent key creates an empty store
			// and returns null.
			recordStore = RecordStore.openRecordStore(key, true);
			if (recordStore.getNumRecords() > 0)
				data = recordStore.getRecord(1);
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			// If opening the store failed, recordStore is still null and there is nothing to close.
			if (recordStore != null)
				recordStore.closeRecordStore();
			// The original exception is rethrown once the store has been closed.
			throw e;
		}
		return data;
	}

	public static boolean exists(String key) {
		String[] rmsList = RecordStore.listRecordStores();
		// listRecordStores returns null when the suite has no record stores at all.
		if (rmsList == null) {
			return false;
		}

		for (int i = 0; i < rmsList.length; i++) {
			if (rmsList[i].equals(key)) {
				return true;
			}
		}

		return false;
	}

	public static boolean readBoolean(byte[] byteArray) throws IOException {
		// A null array, as readRecord returns for an empty store, reads as false.
		if (byteArray == null) {
			return false;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
		DataInputStream dataStream = new DataInputStream(byteStream);
		return dataStream.readBoolean();
	}
}
