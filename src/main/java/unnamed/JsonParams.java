/*
 * Wraps a JSONObject and offers setters that store a value under a key string built by
 * decodeString from entries of encodedTable. Each setter turns the checked JSONException from put
 * into a RuntimeException whose message is a decoded prefix followed by the original message, so
 * callers need no try block. putValue nests the json object of a JsonPayload2 instead of storing a
 * plain string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParams {

	private static final byte[] encodedTable = {5, -88, 120, -67, 4, 19, -11, -3, 17, 5, -17, 17, -7, -2, 24, -3, -5, 16, 4, -8, 14, 0, -6, -9, 8, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, 14, 0, -6, -2, 4, 2, 16, 4, -8, 14, 0, -11, -4};
	private static int seed = 54;
	public final JSONObject json;
	
	public JsonParams() {
		this(new JSONObject());
	}
	
	private JsonParams(JSONObject obj) {
		this.json = obj;
	}
	
	public final void putValue(JsonPayload2 value) {
		try {
			JSONObject jsonObject = this.json;
			byte value2 = encodedTable[21];
			// One table entry serves as both the length argument and the start argument.
			jsonObject.put((new String(decodeString(value2, value2, encodedTable[34]))).intern(), value.json);
		} catch (JSONException e) {
			// All five setters build this same message prefix when put fails.
			throw new RuntimeException((new StringBuilder((new String(decodeString(encodedTable[14] + 1, encodedTable[47] - 1, encodedTable[51]))).intern())).append(e.getMessage()).toString());
		}
	}
	
	public final void putText(String value) {
		try {
			JSONObject jsonObject = this.json;
			byte value2 = encodedTable[4];
			byte value3 = encodedTable[32];
			// value3|12 sets the bits of 12 in the table entry, and the result becomes the read
			// offset.
			jsonObject.put((new String(decodeString(value2, value3, value3|12))).intern(), value);
		} catch (JSONException e) {
			throw new RuntimeException((new StringBuilder((new String(decodeString(encodedTable[14] + 1, encodedTable[47] - 1, encodedTable[51]))).intern())).append(e.getMessage()).toString());
		}
	}

	public final void putAlias(String value) {
		try {
			// The key depends on the static seed, so changing seed changes the key this setter
			// writes.
			this.json.put((new String(decodeString(encodedTable[46], encodedTable[32], JsonParams.seed + 2))).intern(), value);
		} catch (JSONException e) {
			throw new RuntimeException((new StringBuilder((new String(decodeString(encodedTable[14] + 1, encodedTable[47] - 1, encodedTable[51]))).intern())).append(e.getMessage()).toString());
		}
	}
	
	public final void putCode(String value) {
		try {
			// A negated table entry sets the start value, and seed - 4 sets the read offset.
			this.json.put((new String(decodeString(encodedTable[26], -encodedTable[12], JsonParams.seed - 4))).intern(), value);
		} catch (JSONException e) {
			throw new RuntimeException((new StringBuilder((new String(decodeString(encodedTable[14] + 1, encodedTable[47] - 1, encodedTable[51]))).intern())).append(e.getMessage()).toString());
		}
	}
		
	public final void putLabel(String value) {
    	try {
    		byte value2 = encodedTable[0];
    		byte value3 = encodedTable[21];
			this.json.put((new String(decodeString(value2, value3, value3))).intern(), value);
		} catch (JSONException e) {
			throw new RuntimeException((new StringBuilder((new String(decodeString(encodedTable[14] + 1, encodedTable[47] - 1, encodedTable[51]))).intern())).append(e.getMessage()).toString());
		}
    }
	
	/**
	 * Produces xored + 5 bytes, the first being 116 - size. Each following byte adds 2 minus the
	 * next table entry, starting at encodedTable[limit + 4]. The table is read one time fewer than
	 * the result length, so limit + xored + 7 must stay inside the table.
	 */
	private static String decodeString(int xored, int size, int limit) {
		byte[] result = new byte[xored + 5];
		int index = -1;
		byte[] table = encodedTable;
		int value = 116 - size;
		int i = limit + 4;
		for(int t = 0; t < result.length; t++) {
			index++;
			result[index] = (byte) value;
			// the table is only read between two characters
			if (t + 1 < result.length)
				value += 2 - table[i];
			i++;
		}
		return (new String(result, 0)).intern();
	}
}
