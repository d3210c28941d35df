/*
 * Read-only view over a JSONObject that offers one integer and two strings, each stored under a
 * key produced by decodeString. Every getter turns a JSONException into an unchecked
 * RuntimeException whose message is a decoded prefix plus the JSON error text. The no-argument
 * constructor wraps an empty object, so a getter called on such an instance throws, since the key
 * is missing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSettings {

    private static final byte[] lookupTable = {70, 66, 38, -62, -1, -21, 17, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0,
            -2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28, -5, -8, -12, -4};

    private final JSONObject json;

    public JsonSettings() {
        this(new JSONObject());
    }

    public JsonSettings(JSONObject j) {
        json = j;
    }

    public final Integer getIntValue() {
        try {
            // The key string is rebuilt and interned on every call rather than cached.
            return json.getInt(
                                    decodeString(34, 26, lookupTable[19])
                                            .intern());

        } catch (JSONException e) {
            // Only the message of the JSONException is kept, and it is not chained as the cause,
            // so its stack trace is lost.
            throw new RuntimeException(
                                    decodeString(31, lookupTable[19], lookupTable[19] | 0x2e)
                                                                .intern()
                    + e.getMessage());
        }
    }

    public final String getTextValue() {
        try {
            // Derived from a table entry, then used both as the index base and, OR'ed with 0x19,
            // as the length base of the key.
            int offset = -lookupTable[8];
            return json.getString(
                                    decodeString(offset, offset | 0x19, lookupTable[26])
                                            .intern());

        } catch (JSONException e) {
            throw new RuntimeException(
                                    decodeString(31, lookupTable[19], lookupTable[19] | 0x2e)
                                                                .intern()
                    + e.getMessage());
        }
    }

    public final String getLabel() {
        try {
            return json.getString(
                                    decodeString(lookupTable[19], lookupTable[19] | 0x1b, lookupTable[19])
                                            .intern());

        } catch (JSONException e) {
            throw new RuntimeException(
                                    decodeString(31, lookupTable[19], lookupTable[19] | 0x2e)
                                                                .intern()
                    + e.getMessage());
        }
    }

    // Decodes an obfuscated string from the lookup table.
    private static String decodeString(final int indexBase, final int lengthBase, final int valueBase) {
        // Builds 30 - lengthBase bytes. The first is 115 - valueBase, and each next one is the
        // previous plus the next table entry plus 2, starting at index 38 - indexBase.
        int index = 37 - indexBase;
        int pos = 0;
        int length = 30 - lengthBase;
        byte[] table = lookupTable;
        int current = 115 - valueBase;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[pos] = (byte) current;
            index++;
            // Checking before advancing means exactly length bytes are written and the table is
            // read length - 1 times.
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            current = table[index] + current + 2;
        }
    }

}
