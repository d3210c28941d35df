/*
 * Reads a list of JsonStringReader items from one fixed key of a wrapped JSONObject. Either a JSON
 * array of objects or a single object under that key is accepted. When the key is absent, getItems
 * returns null instead of an empty list.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObjectListParser {
	private static final byte[] dataBytes;

	private final JSONObject json;
	
	public ObjectListParser() {
		this(new JSONObject());
    }
	
	public ObjectListParser(JSONObject j) {
		this.json = j;
    }
	
	public final ArrayList getItems() {
		JSONObject obj;
		try {
		    obj = this.json;
		    if (obj.has(decodeString(dataBytes[7], dataBytes[7], dataBytes[16]).intern())) {
			ArrayList objects = new ArrayList();
			JSONArray array;
			obj = this.json;
			// optJSONArray yields null when the value is not an array, which sends a single object
			// to the else branch as a one-element list.
			if ((array = obj.optJSONArray(decodeString(dataBytes[7], dataBytes[7], dataBytes[16])
					.intern())) != null) {
			    int i = 0;
			    for (int len = array.length(); i < len; ++i) {
				// getJSONObject throws if any element is not an object, and that aborts the whole
				// list through the catch below.
				JSONObject curObj = array.getJSONObject(i);
				objects.add(new JsonStringReader(curObj));
			    }
			} else {
			    obj = this.json;
			    // If the value is neither an array nor an object, optJSONObject yields null and
			    // the reader is built from null.
			    objects.add(new JsonStringReader(obj.optJSONObject(
				    decodeString(dataBytes[7], dataBytes[7], dataBytes[16]).intern())));
			}
			return objects;
		    }
		} catch (JSONException e) {
		    throw new RuntimeException((new StringBuilder(
			    decodeString(dataBytes[16], dataBytes[16], dataBytes[7]).intern())).append(
			    e.getMessage()).toString());
		}
		// Reached only when the key is missing, so callers must handle null.
		return null;
    }
	
	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int base, int start, int len) {
		// Output length is 9 + 21*len and the first char is 69 + 32*base. Each later char adds 2
		// plus the next entry, read from index 4 + 29*start onward.
		final byte[] chars = new byte[9 + len * 21];
		int b, c = 69 + base * 32, d = 0, a = 4 + start * 29;
		byte[] src = dataBytes;
		for (;;) {
			chars[d] = (byte) c;
			if (++d == chars.length)
				break;
			b = src[a++];
			c += b + 2;
		}
		return new String(chars, 0);
	}

	static {
		dataBytes = new byte[] { 78, 69, -23, 116, 43, -2, -5, 1, -84, 85, -17,
				-1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48,
				66, -5, 17, -21, -41, -28, -1, -7, 13, -3, -8, 3, 4, -3 };

    }

}
