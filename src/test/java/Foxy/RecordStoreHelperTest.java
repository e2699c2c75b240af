/*
 * Starts the emulator once for the class, then checks that RecordStoreHelper writes an int array
 * to a named store and reads the same values back.
 */
package Foxy;

import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreHelperTest {
	@BeforeClass
	public static void startEmulator() throws Exception {
		Phone.emulator();
	}

	@Test
	public void writesAndReadsBackAnIntArray() {
		RecordStoreHelper.deleteRecordStore("helper_test");
		// A store that was just deleted reads back as zeros of the requested length.
		assertArrayEquals(new int[3], RecordStoreHelper.readRecordInts("helper_test", 3, 1));
		RecordStoreHelper.writeRecordInts("helper_test", new int[] {4, -5, 600}, 2);
		assertArrayEquals(new int[] {4, -5, 600}, RecordStoreHelper.readRecordInts("helper_test", 3, 2));
	}
}
