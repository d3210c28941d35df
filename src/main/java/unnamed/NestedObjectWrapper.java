/*
 * Wraps a JSONObject and exposes two required nested objects under fixed keys, one wrapped as a
 * JsonResponse and the other as an ObjectRecord. Each getter reads from the stored JSON on every
 * call. A missing key or a value that is not an object becomes a RuntimeException whose message is
 * one shared prefix followed by the JSON error text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class NestedObjectWrapper {
	private static final byte[] dataBytes;

	private final JSONObject json;
	
	
	public NestedObjectWrapper() {
		this(new JSONObject());
    }

	public NestedObjectWrapper(JSONObject json) {
		this.json = json;
    }
	
	public final JsonResponse getFirstObject() {
		JsonResponse jo_0;
		try {
		    JSONObject obj = this.json;
		    // getJSONObject throws instead of returning null, so the JsonResponse wraps the object
		    // actually found under the key.
		    jo_0 = new JsonResponse(obj.getJSONObject(decodeString(dataBytes[4],
			    dataBytes[27], dataBytes[32]).intern()));
		} catch (JSONException e) {
		    int errorKey;
		    throw new RuntimeException((new StringBuilder(
			    decodeString(errorKey = -dataBytes[7], errorKey, 23).intern()))
			    .append(e.getMessage()).toString());
		}
		return jo_0;
    }
	
	public final ObjectRecord getSecondObject() {
		ObjectRecord ro_1;
		try {
		    JSONObject obj = this.json;
		    int start;
		    ro_1 = new ObjectRecord(obj.getJSONObject(decodeString(dataBytes[32],
			    start = -dataBytes[22], start - 1).intern()));
		} catch (JSONException e) {
		    int errorKey;
		    // Same prefix arguments as in getFirstObject, so both getters report failures with the
		    // same text.
		    throw new RuntimeException((new StringBuilder(
			    decodeString(errorKey = -dataBytes[7], errorKey, 23).intern()))
			    .append(e.getMessage()).toString());
		}
		return ro_1;
    }

	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int base, int start, int len) {
		// Output length is 7 + len and the first char is 99 - 2*base. Because a is incremented
		// first, reads start one past 4 + start, and each later char adds 2 plus the entry read.
		final byte[] chars = new byte[7 + len];
		byte[] src = dataBytes;
		int b, c = 99 - base * 2, a = 4 + start, d = -1;
		len = chars.length - 1;

		for (;;) {
			chars[++d] = (byte) c;
			if (d == len)
				break;
			a++;
			b = src[a];
			c += b + 2;
		}

		return new String(chars, 0);
	}

	static {
		dataBytes = new byte[] { 55, -44, 37, 55, 1, -2, 12, -15, 12, -2, 10,
				-2, 1, -16, 3, 3, -15, 17, -17, 12, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 
				40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28 };

    }

}
