/*
 * Wraps the JSON of another JsonModel and answers lookups over it: whether an ActionType appears
 * among its entries, a case-insensitive text-to-label lookup among its items, and two fields read
 * from the nested JSON string that getCode returns. Lookups never throw for missing data; they
 * fall back to false, an empty string or 0. JSON keys are decoded at run time from encodedKeys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEntity extends JsonModel {

    private static final byte[] encodedKeys = { 113, -118, 67, 115, 8, -5, -2, -47, 68, 12, -1, -4, 2, -83, 72, 4, -79, 70, -3, 14, -1, -12, 4, -8, -72, 83, -13, -4, -70, 66, -3, 16,
            -15, -28, -6, -11, -27, 8, -5, -2, -47, 68, 12, -1, -4, 2, -83, 72, 4, -79, 70, -3, 14, -1, -12, 4, -8, -72, 83, -13, -4, -70, 78, 2, -12, -31, -6, -11, -27, -3, 16, -15,
            -28, -6, -3, 14, -38, 34, -12, -31, -6, 2, -12, -31, -6, -3, 14, -50, 29, 16, -15, -28, -6 };
    private static int seed = 211;


	/*
     * Class constructor
	 */

    public JsonEntity(JsonModel jO) {
        super(jO.json);
    }


	/*
     * Returns boolean if object contains given entry type.
	 */

    public final boolean hasEntry(ActionType actionType) {
        for (final JsonStringReader2 entry : this.getEntries()) {
            // The comparison is exact and case-sensitive, and the loop stops at the first match.
            if (entry.getPrimaryString().equals(actionType.name)) {
                return true;
            }
        }
        return false;
    }


	/*
	 * Returns the label of the item whose text matches the given name, ignoring case
	 */

    public final String getValueByName(String name) {
        for (final JsonTextRecord sipItem : this.getItems()) {
            // Only the first case-insensitive match counts, so an item with a duplicate text
            // shadows later ones.
            if (sipItem.getText().equalsIgnoreCase(name)) {
                return sipItem.getLabel();
            }
        }
        // Return an empty value if not found
        return "";

    }

    public final int getStatusCode() {
        try {
            // getCode is parsed again on every call, and an unparsable string lands in the catch
            // just like a missing key.
            JSONObject object = new JSONObject(this.getCode());
            int s = encodedKeys[ 10] + 1;
            return object.getInt(decodeText(s, 76 | s, encodedKeys[ 10] + 1));
        } catch(JSONException e) {
            String ff2 = decodeText( -encodedKeys[ 18],  encodedKeys[ 17]-1,  encodedKeys[ 4]);
            int f3 = -encodedKeys[ 33];  String gg3 = decodeText(f3, f3+4, f3+9);
            e.getMessage();
        }

        // A missing key, a non-integer value and bad JSON all give 0, which a caller cannot tell
        // apart from a real 0.
        return 0;
    }

    public final String getResultText() {
        try {
            JSONObject acc = new JSONObject(this.getCode());
            return acc.getString(decodeText( -encodedKeys[ 10], 352&seed, encodedKeys[ 9]));
        } catch (JSONException e) {
            String xx = decodeText( encodedKeys[ 15],  380&seed,  encodedKeys[ 4]);
            String yy = decodeText( encodedKeys[ 88], encodedKeys[ 10],  37&encodedKeys[ 10]);
            e.getMessage();
        }

        return "";
    }

    // Decodes a string from the byte table
    private static String decodeText(int lengthKey, int offsetKey, int valueKey) {
        // The first byte is 111 minus valueKey. The position is advanced before each read, so the
        // first entry used is at offsetKey plus 5, and each next byte adds that entry plus one.
        int position = offsetKey + 4;
        int value = 111 - valueKey;
        int index = 0;
        int length = lengthKey + 5;
        byte[] bytes = encodedKeys;
        byte[] out = new byte[length];
        while (true) {
            int current = index;
            position++;
            index++;
            out[current] = (byte) value;
            if (index == length) {
                return new String(out, 0).intern();
            }
            value = bytes[position] + value + 1;
        }
    }
}
