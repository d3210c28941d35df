/*
 * Wraps a JSONObject and reads one required integer from it under a fixed key. A missing or
 * non-integer value becomes a RuntimeException whose message is a fixed prefix followed by the
 * JSON error text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntValueWrapper {
	private static final byte[] dataBytes;

	private final JSONObject json;
	
	public IntValueWrapper() {
		this(new JSONObject());
    }

	public IntValueWrapper(JSONObject json) {
		this.json = json;
    }
	
	public final Integer getPrice() {
		Integer cp_0;
		try {
		    JSONObject obj = this.json;
		    // getInt throws JSONException when the key is absent or the value cannot be converted
		    // to an int, so the method does not return null.
		    cp_0 = Integer.valueOf(obj.getInt(decodeString(dataBytes[11],
			    dataBytes[16], dataBytes[11]).intern()));
		} catch (JSONException e) {
		    throw new RuntimeException((new StringBuilder(
			    decodeString(dataBytes[16], dataBytes[11], dataBytes[16]).intern()))
			    .append(e.getMessage()).toString());
		}
		return cp_0;
    }

	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int start, int len, int shift) {
		// Output length is 30 - 25*start. The first char is 69 + 47*shift, and each later char
		// adds 2 minus the next entry read from index 33 - 29*len onward.
		final byte[] chars = new byte[30 - start * 25];
		byte[] src = dataBytes;
		int b, c = 69 + shift * 47, a = 33 - len * 29, d = -1;
		for (;;) {
			chars[++d] = (byte) c;
			if (d == chars.length - 1)
				break;
			b = src[a++];
			c += -b + 2;
		}
		return new String(chars, 0);
	}

	static {
		dataBytes = new byte[] { 23, -40, 98, -6, -43, 2, 5, -1, 84, -85, 17,
				1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66,
				5, -17, 21, 41, 28, 7, -3, 21, -9 };

    }
}
