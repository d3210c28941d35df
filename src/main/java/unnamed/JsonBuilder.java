/*
 * Holds a JSONObject, either a fresh one or one given to the private constructor. Also offers a
 * static decoder that builds an interned string from a start value and a run of differences read
 * from encodedTable.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonBuilder {
	
	public static final byte[] encodedTable = {23, -40, 98, -6, 13, -2, -3, 1, -13, 0, -7, 0, -5, -13, 9, 1, -13, 0, -7, -16, 12, -2, -12, 4, -3, -7, -7, 1, 11, -6, 5, -10, -2, -10, 11, 6, -11, -11, 11, -11, -7, 0, -5, -13, 8, 5, -10, -2, -10, 11, 1, 11, -5, 1, -13, 0, -7, 3, 3, -1, -21, 11, 10, 13, -2, -4, 5, -10, -2, -10, 11, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28, 0, -11, 4, 1, -11, 9, -21, 2, 13, -17, 7, 6, -19, 11, 6, -23, 2, -8, 3, 4, -7, 8, -8, 18, -12, 1, -13, 0, -7, 6, -11, -11, 11, -2, -5, -5, -2, -9, 1, 11, -15, -4, 3, 10, -13, -4, 12, -9, -9, 10, -17, -5, 17, -17, 7};
	public static int seed = 9;
	public final JSONObject json;

	public JsonBuilder() {
		this(new JSONObject());
	}

	private JsonBuilder(JSONObject obj) {
		this.json = obj;
	}
	
	/**
	 * Result length is 30 - size and must not be negative. The first byte is 115 - xored. Because
	 * i is incremented before the read, each later byte adds 2 plus table[t + 5], then table[t +
	 * 6], and so on.
	 */
	public static String decodeString(int t, int xored, int size) {
		byte[] result = new byte[30 - size];
		byte[] table = encodedTable;
		int value = 115 - xored;
		int i = t + 3 + 1;
		for(int r = 0; r < result.length; r++) {
			result[r] = (byte) value;
			i++;
			// the table is only read between two characters
			if (r + 1 < result.length)
				value += 2 + table[i];
		}
		return (new String(result, 0)).intern();
	}
}
