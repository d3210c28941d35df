/*
 * Builds a request object holding three values, an id, a line id and a byte code, under keys
 * decoded at run time from encodedKeys. The three-argument constructor starts from an empty
 * JSONObject through this() and fills it in order. Any JSONException becomes an unchecked
 * RuntimeException whose message has a decoded prefix.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPayload2 {

    private static final byte[] encodedKeys = { 96, 39, -85, 117, 16, -12, 2, 12, -4, 3, 7, 7, -6, 11, 11, -11, 11, 7, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85,
            -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, -6, 11, 11, -11, 2, 5, 5, 2, 9 };
    /**
     * The reference is final, but the object stays mutable, so callers can still add or change
     * keys.
     */
    public final JSONObject json;

    public JsonPayload2() {
        this(new JSONObject());
    }

    private JsonPayload2(JSONObject json2) {
        json = json2;
    }

    public JsonPayload2(Long id, Integer lineId, Byte code) {
        this();

        final String ID_KEY = decodeString( -encodedKeys[18], encodedKeys[6], encodedKeys[30]).intern();
        try {
            // In org.json a null value removes the mapping instead of storing it, so a null id
            // leaves its key absent; the same holds for the other two puts.
            json.put(ID_KEY, id);
        } catch (JSONException e) {
            throw new RuntimeException(new StringBuilder(decodeString(encodedKeys[46] + 1, 23, 23).intern()).append(e.getMessage()).toString());
        }

        final String LINE_ID_KEY = decodeString( 35, encodedKeys[30], encodedKeys[6]).intern();
        try {
            json.put(LINE_ID_KEY, lineId);
        } catch (JSONException e) {
            throw new RuntimeException(new StringBuilder(decodeString(encodedKeys[46] + 1, 23, 23).intern()).append(e.getMessage()).toString());
        }

        final String CODE_KEY = decodeString( encodedKeys[30], encodedKeys[9], encodedKeys[6]).intern();
        try {
            json.put(CODE_KEY, code);
        } catch (JSONException e) {
            throw new RuntimeException(new StringBuilder(decodeString(encodedKeys[46] + 1, 23, 23).intern()).append(e.getMessage()).toString());
        }
    }

    // Decodes a string from the byte table
    private static String decodeString(int offsetKey, int lengthKey, int valueKey) {
        // The first byte is 115 minus twice valueKey. Reading forward from 47 minus offsetKey,
        // each next byte is the previous one minus the table entry, plus two.
        int position = 47 - offsetKey;
        int value = 115 - valueKey * 2;
        byte[] bytes = encodedKeys;
        int index = 0;
        int length = lengthKey + 7;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[index] = (byte) value;
            if (index++ == last) {
                return new String(out, 0);
            }
            value = -bytes[position] + value + 2;
            position++;
        }
    }
}
