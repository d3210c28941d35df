/*
 * Collects NestedObjectWrapper instances from one fixed key of a wrapped JSONObject, accepting
 * either an array of objects or a single object. An absent key yields an empty list. JSON failures
 * are rethrown as a RuntimeException that keeps the original exception as its cause.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObjectListWrapper {
	private static final byte[] dataBytes;

	private final JSONObject json;

	public ObjectListWrapper() {
		this(new JSONObject());
    }

	public ObjectListWrapper(JSONObject json) {
		this.json = json;
    }

	public final ArrayList getObjects() {
		ArrayList a;
		try {
			a = new ArrayList();
			// The list is created before this check, so a missing key returns it empty rather than
			// null.
			if (this.json.has(decodeString(-dataBytes[32], dataBytes[7], dataBytes[16])
					.intern())) {
				JSONArray jArray;
				// A non-array value makes optJSONArray return null, which routes a single object
				// to the else branch.
				if ((jArray = this.json.optJSONArray(decodeString(-dataBytes[32],
						dataBytes[7], dataBytes[16]).intern())) != null) {
					int i = 0;
					for (int len = jArray.length(); i < len; i++) {
						// Any element that is not an object throws JSONException, and that
						// element's failure discards the partly built list.
						JSONObject jObj = jArray.getJSONObject(i);
						a.add(new NestedObjectWrapper(jObj));
					}
				} else {
					// A value that is neither an array nor an object gives null here, and the
					// wrapper is built around null.
					JSONObject jObj = this.json.optJSONObject(decodeString(
							-dataBytes[32], dataBytes[7], dataBytes[16]).intern());
					a.add(new NestedObjectWrapper(jObj));
				}
			}

			return a;
		} catch (JSONException e) {
			throw new RuntimeException((new StringBuilder(
					decodeString(dataBytes[11], dataBytes[16], dataBytes[7]).intern())).append(
					e.getMessage()).toString(), e);
		}
	}
	
	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int start, int shift, int len) {
		// Output length is 15 + 15*len and the first char is 69 + 46*shift. a is incremented
		// before each read, so entries are read from one past 4 + start.
		final byte[] chars = new byte[15 + len * 15];
		byte[] src = dataBytes;
		int b, c = 69 + shift * 46, a = 4 + start, d = 0;
		for (;;) {
			chars[d] = (byte) c;
			a++;
			if (d++ == chars.length - 1)
				break;
			b = src[a];
			c += b + 2;
		}
		return new String(chars, 0);
	}

	static {
		dataBytes = new byte[] { 71, 15, 114, 23, 43, -2, -5, 1, -84, 85, -17,
				-1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48,
				66, -5, 17, -21, -41, -28, -16, -6, 15, -17, 3, 6, -3, -8, 3,
				4, -10, -5, 8, -1 };

    }
}
