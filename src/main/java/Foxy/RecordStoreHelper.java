package Foxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static utility methods for reading and writing fixed-size arrays of
 * <code>int</code> values in a RMS record store, and for managing the lifetime
 * of a record store.
 */
public final class RecordStoreHelper {

	/**
	 * Read a fixed-length array of int values from a specific record.
	 */
	public static int[] readRecordInts(String storeName, int count, int recordId) {
		// Record IDs in RMS start at 1, so the first record added to a new store gets ID 1.
		RecordStore store = null;
		DataInputStream disStream = null;

		int[] values = new int[count];
		try {
			// Attempts to open or create a record store
			store = RecordStore.openRecordStore(storeName, true);

			// A new store gets one empty record so that a later setRecord on ID 1 succeeds. In
			// this case the call returns all zeros.
			if (store.getNumRecords() == 0) {
				// No records in the store yet - create one
				store.addRecord(null, 0, 0);
			} else {

				// Get the current record
				byte[] data;
				// A record added with no data reads back as null, which leaves the array all
				// zeros.
				if (((data = store.getRecord(recordId)) != null)) {
					// Read the data from the record
					try {
						disStream = new DataInputStream(new ByteArrayInputStream(data));
						// A record shorter than count * 4 bytes ends in an IOException. Values
						// already read are kept and the rest stay 0.
						for (int i = 0; i < count; i++) {
							// Read the values from the stream into the array
							values[i] = disStream.readInt();
						}
						disStream.close();
					} catch (IOException ioe) {
					}
				}
			}
		} catch (RecordStoreException ex) {
			// Null means the store could not be opened or read; an unknown record ID also ends up
			// here.
			return null;
		} finally {
			// Close and clean up
			if (disStream != null) {
				try {
					disStream.close();
				} catch (Exception ex) {
				}
			}
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
		return values;
	}

	/**
	 * Write a fixed-length array of int values to a specific record ID,
	 * creating that record if it does not already exist.
	 */
	public static boolean writeRecordInts(String storeName, int[] values, int recordId) {
		RecordStore store = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Open the record store
			store = RecordStore.openRecordStore(storeName, true);

			// Ensure the target record exists
			while (store.getNumRecords() < recordId) {
				store.addRecord(null, 0, 0);
			}

			// Write the ints into the output stream
			for (int i = 0; i < values.length; i++) {
				dos.writeInt(values[i]);
			}

			// Convert stream to byte array and write it into the store
			byte[] data = baos.toByteArray();
			// Each int takes 4 big-endian bytes, so 5 values make a 20-byte record that replaces
			// the old data whole.
			store.setRecord(recordId, data, 0, data.length);

		} catch (Exception exc) {
			exc.printStackTrace();
			return false;
		} finally {
			try {
				dos.flush();
				dos.close();
			} catch (Exception ex) {
			}
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// A failed close is only printed, and the write still reports true.
		return true;
	}

	/**
	 * Return the number of records currently in the store; 0 means missing or
	 * empty.
	 */
	public static int getRecordCount(String storeName) {
		RecordStore store = null;
		try {
			// Opening with create set means asking for the count creates an empty store. A result
			// of 0 covers both an empty store and a failure.
			store = RecordStore.openRecordStore(storeName, true);
			return store.getNumRecords();
		} catch (Exception ex) {
			return 0;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex2) {
				}
			}
		}
	}

	/**
	 * Delete the named record store if it exists.
	 */
	public static void deleteRecordStore(String storeName) {
		try {
			// All errors are ignored, including a missing store or one that is still open.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception ex) {
		}

	}
}
