/*
 * Dialog button handler that starts an activity from an Intent whose action string is decoded from
 * encodedTable. It uses the bottom localization activity to start it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyviria.my.traq.ActLocalizationBottom;

public final class StartActivityListener implements DialogInterface.OnClickListener {
	
	private static final byte[] encodedTable = {15, -63, 21, -46, 13, -10, 14, -3, -6, -5, -54, 69, -14, 15, 0, -11, 5, -7, 12, -69, 30, 3, -12, -2, 19, -11, 6, -1, 17, -12, -4, 6, -3, -15, 2, 26, -12, -14, 15, 0, -11, 5, -7, 12};
	private ActLocalizationBottom activity;

	public StartActivityListener(ActLocalizationBottom activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		byte b = encodedTable[14];
		// One table entry supplies all three decode arguments.
		Intent intent = new Intent(decodeString(b, b, b).intern());
		activity.startActivity(intent);
	}
	
	/**
	 * Produces 41 - 4*limit bytes, starting at 97 - 3*value. Each later byte adds the next table
	 * entry, reading from index 4 - 3*size onward. A limit above 10 makes the length negative and
	 * throws NegativeArraySizeException.
	 */
	private static String decodeString(int value, int limit, int size) {
		byte[] result = new byte[41 - 4 * limit];
		byte[] table = encodedTable;
		int t = 3 - 3 * size;
		int old = 97 - 3*value;
		int index = -1;
		for (int i = 0; i < result.length; i++) {
			index++;
			result[index] = (byte)old;
			// the table is only read between two characters
			if (i + 1 < result.length)
				old += table[++t];
		}
		return new String(result, 0);
	}
}
