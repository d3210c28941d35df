/*
 * Runnable that sets the progress dialog message of the LookupTaskHandle it was given to a string
 * decoded from encodedTable.
 */
package unnamed;

import android.app.ProgressDialog;

final class ShowProgressTask implements Runnable {
	
	private static final byte[] encodedTable = {14, -73, 98, -13, 48, 15, 11, 15, 14, 1, 8, 25, -1, -57, 63, 41, 1, 25, 12, 6, 9, 22, 13, -3, -43, 12, 12, 41, 1, 25, 12, 6, 9, 22, 13, -3, 21, -21, 32, 25, -1, 18, 10, 25, 43, -66, 65, 0, -16, 51, 32, 22, -1, 8, 15, -55};
	private static int seed = 253;
	private LookupTask.LookupTaskHandle task;
	
	ShowProgressTask(LookupTask.LookupTaskHandle task) {
		this.task = task;
	}
	
	@Override public final void run() {
		(new String(decodeString(seed & 7, encodedTable[47], encodedTable[47] | 17))).intern();
		(new String(decodeString(encodedTable[47], encodedTable[47] + 2, encodedTable[47]))).intern();
		// encodedTable[6] sets the length and start value, and seed & 42 sets the read offset.
		this.task.progressDialog.setMessage((new String(decodeString(encodedTable[6], encodedTable[6] >>> 1, seed & 42))).intern());
	}
	
	/**
	 * Produces 13 + size bytes, starting at 83 - 2*xored. Each later byte adds the next table
	 * entry minus 12, reading from index 44 - limit onward.
	 */
	private static String decodeString(int size, int xored, int limit) {
		byte[] result = new byte[13 + size];
		byte[] table = encodedTable;
		int value = 83 - 2*xored;
		int index = -1;
		int t = 43 - limit;
		for(int i = 0; i < result.length; i++) {
			index++;
			result[index] = (byte) value;
			// the table is only read between two characters
			if (i + 1 < result.length)
				value += table[++t] - 12;
		}
		return new String(result, 0);
	}
}
