/*
 * Wraps a JSONObject and exposes one getter per required key, each key name produced by
 * decodeText. A missing key makes the JSONException resurface as a RuntimeException carrying a
 * shared prefix and the original message. getEntries and getItems wrap each array element in its
 * own record class, and getTimestamp turns a long into a Date.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonModel {
	/**
	 * Running-difference table for decodeText; some entries double as call arguments.
	 */
	private static final byte[] encodedKeys = {5, -88, 120, -67, 13, -2, 4, -19, 11, 0, 11, 0, 1, -13, 5, -15, 10, -10, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28, -5, 17, -21, -3, -6, 17, -1, -5, -15, 12, -7, -4, -20, 17, 4, -22, -3, 5, -10, -1, 11, -23, 9, -5, -7, 15, -9, 4, -13, 1, -12, -4, -7, -5, 13, -2, -7, -2, -1, 15};
	public final JSONObject json;
	/**
	 * In getLabel, seed & 0x1ea evaluates to 72.
	 */
	private static int seed = 92;

	public JsonModel() {
		super();
		this.json = new JSONObject();
		}

	public JsonModel(final JSONObject json) {
		super();
		// The object is held by reference, so later changes to it show through the getters.
		this.json = json;
		}

	public final String getCode() {
		try {
			return this.json.getString(decodeText(encodedKeys[18] - 1, encodedKeys[12], -encodedKeys[62]));
			}
		catch(JSONException e) {
			// Every getter builds its error with decodeText(13, 27, 53): a 30-character prefix
			// whose differences are read from index 18 on.
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final String getLabel() {
		try {
			return this.json.getString(decodeText(seed & 0x1ea, encodedKeys[9], encodedKeys[37]));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final String getDescription() {
		try {
			return this.json.getString(decodeText(78, -encodedKeys[5], encodedKeys[43]));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final String getOwner() {
		try {
			return this.json.getString(decodeText(74, -encodedKeys[5], encodedKeys[43]));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final String getStatus() {
		try {
			return this.json.getString(decodeText(encodedKeys[25], -encodedKeys[39], 25));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final Date getTimestamp() {
		try {
			// The stored long is taken as milliseconds since the epoch.
			return new Date(this.json.getLong(decodeText(encodedKeys[29], encodedKeys[37], encodedKeys[6])));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final ArrayList<JsonStringReader2> getEntries() {
		try {
			final ArrayList result = new ArrayList();
			// An element that is not an object makes getJSONObject throw, which surfaces as
			// RuntimeException; an empty array gives an empty list.
			final JSONArray ja = this.json.getJSONArray(decodeText(45, encodedKeys[0], -encodedKeys[59]));

			for(int i = 0; i < ja.length(); i++)
				result.add(new JsonStringReader2(ja.getJSONObject(i)));

			return result;
			}
		catch(final JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final String getTag() {
		try {
			return this.json.getString(decodeText(encodedKeys[6], encodedKeys[12], -encodedKeys[68]));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final String getKind() {
		try {
			return this.json.getString(decodeText(encodedKeys[37], encodedKeys[6], encodedKeys[8]));
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	public final ArrayList<JsonTextRecord> getItems() {
		try {
			final ArrayList result = new ArrayList();
			final JSONArray ja = this.json.getJSONArray(decodeText(52, encodedKeys[69], encodedKeys[9]));

			for(int i = 0; i < ja.length(); i++)
				result.add(new JsonTextRecord(ja.getJSONObject(i)));

			return result;
			}
		catch(JSONException e) {
			throw new RuntimeException(new StringBuilder(decodeText(encodedKeys[4], 27, 53)).append((e.getMessage())).toString());
			}
		}

	// ============================================ private methods ============================================

	private static String decodeText(int shift, int skip, int limit) {
		// Output has skip + 3 bytes, starting at 122 - limit; each next byte adds 2 plus the table
		// entry from index shift + 5 on.
		byte[] output = new byte[skip + 3];
		int k = 0;
		int input = shift + 4;
		int c = 122 - limit;

		for(; ;) {
			output[k] = (byte) c;

			// The post-increment compares the old k, so the loop stops right after writing the
			// last index.
			if(k++ == output.length - 1) break;

			input = input + 1;
			c = c + (2 + encodedKeys[input]);
			}

		return new String(output, 0).intern();
		}
	}
