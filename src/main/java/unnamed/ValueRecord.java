/*
 * Wraps a JSONObject that holds two nested reader objects, an integer and a double under fixed
 * keys. The four-argument constructor starts from an empty object and puts each value in turn. The
 * getters read back the first record, the second record and the double, using the same key
 * arguments as the constructor so that writes and reads match. Every JSONException is rethrown as
 * a RuntimeException with one shared message prefix built from shift.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueRecord {
	private static final byte[] dataBytes;
	/**
	 * Set to 6 by the second static block during class initialisation, before any decodeString
	 * call can read it.
	 */
	private static int shift;
	
	public final JSONObject json;
	
	public ValueRecord() {
		this(new JSONObject());
    }

	public ValueRecord(JSONObject json) {
		this.json = json;
    }
	
	public ValueRecord(JsonStringReader first, JsonStringReader second, Integer intValue, Double doubleValue) {
		this();
		try {
		    JSONObject obj = this.json;
		    int key;
		    // key is dataBytes[10] = 0, so this key has 0 + 6 = 6 chars and its first char is 111.
		    // first.json is read directly, so a null first throws NullPointerException.
		    obj.put(decodeString(key = dataBytes[10], key, dataBytes[9]), first.json);
		} catch (JSONException e) {
		    int errorKey;
		    // With shift 6 the length argument is 6 << 2 = 24, so the prefix has 30 chars.
		    // errorKey is dataBytes[14] - 1 = 42, giving base 42 and start 44.
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
		try {
		    JSONObject obj = this.json;
		    // Same arguments as in getSecondRecord, so the stored object can be read back there.
		    obj.put(decodeString(-dataBytes[12], -dataBytes[44], dataBytes[72]), second.json);
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
		try {
		    JSONObject obj = this.json;
		    // -dataBytes[12] is 5, so this key has 11 chars. shift | 48 is 54, so reads begin at
		    // index 58 - 54 = 4.
		    obj.put(decodeString(-dataBytes[12], shift, shift | 48), intValue);
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
		try {
		    JSONObject obj = this.json;
		    int key;
		    // key is -dataBytes[44] = 11, giving a 17-char key. Start 0 means reads begin at index
		    // 58; getDoubleValue uses the same arguments.
		    obj.put(decodeString(key = -dataBytes[44], key, dataBytes[10]), doubleValue);
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
    }
	
	public final JsonStringReader getFirstRecord() {
		JsonStringReader a;
		try {
		    JSONObject obj = this.json;
		    int key;
		    // Must match the key used for first in the constructor, or this lookup throws.
		    a = new JsonStringReader(obj.getJSONObject(decodeString(
			    key = dataBytes[10], key, dataBytes[9])));
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
		return a;
    }

	public final JsonStringReader getSecondRecord() {
		JsonStringReader a_;
		try {
		    JSONObject obj = this.json;
		    a_ = new JsonStringReader(obj.getJSONObject(decodeString(
			    -dataBytes[12], -dataBytes[44], dataBytes[72])));
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
		return a_;
    }

	

	public final Double getDoubleValue() {
		Double a1;
		try {
		    JSONObject obj = this.json;
		    int key;
		    // getDouble throws if the key is absent or the value is not numeric, so no null is
		    // returned.
		    a1 = Double.valueOf(obj.getDouble(decodeString(key = -dataBytes[44],
			    key, dataBytes[10])));
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(decodeString(shift << 2, errorKey = dataBytes[14] - 1, errorKey + 2)
			    )).append(e.getMessage()).toString());
		}
		return a1;
    }

	// Decodes an obfuscated string from dataBytes and interns it.
	private static String decodeString(int len, int base, int start) {
		// Output length is len + 6 and the first char is 111 - base. Each later char adds 2 plus
		// the next entry, read from index 58 - start onward.
		int a = 58 - start, b, c = 111 - base, d = 0;
		byte[] src = dataBytes;
		final byte[] chars = new byte[len + 6];
		for (;;) {
			chars[d++] = (byte) c;
			if (d == chars.length)
				break;
			b = src[a++];
			c += b + 2;
		}
		// Interning here means equal keys share one String instance, so call sites do not intern
		// again.
		return new String(chars, 0).intern();
	}

	static {
		dataBytes = new byte[] { 51, 21, -128, -29, 8, -17, -1, 9, -17, 15, 0,
				-1, -5, -15, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63,
				0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21,
				-41, -28, 1, -11, -4, 0, 3, -1, 12, -1, -13, 3, -15, 17, -13,
				4, -3, -5, 17, -17, 13, -13, 2, -10, 14, -9, -7, 13, -7, -1,
				-21, 10, 1 };

    }

	static {
		
		// Feeds the error-prefix arguments above, so changing it alters every error message in
		// this class.
		shift = 6;

	}

}
