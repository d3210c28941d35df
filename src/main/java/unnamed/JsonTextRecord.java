/*
 * Read-only wrapper around a JSONObject that returns two strings, each stored under a key produced
 * by decodeString. A JSONException, for example from a missing key, becomes a RuntimeException
 * with a decoded prefix and the exception's message.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTextRecord {

    private static final byte[] lookupTable = {3, -121, 28, -88, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, 15, -10, 10, 23, -9, -7, 18};

    private final JSONObject json;

    public JsonTextRecord() {
        this(new JSONObject());
    }

    public JsonTextRecord(JSONObject j) {
        json = j;
    }

    public final String getText() {
        try {
            return json.getString(decodeString(26, lookupTable[2], lookupTable[2] & 0x2a).intern());
        } catch (JSONException e) {
            // The JSONException is not chained as the cause; only its message survives.
            throw new RuntimeException(decodeString(lookupTable[16], lookupTable[7], lookupTable[7] & 0x31).intern() + e.getMessage());
        }
    }

    public final String getLabel() {
        try {
            return json.getString(decodeString(25, 31, lookupTable[16]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decodeString(lookupTable[16], lookupTable[7], lookupTable[7] & 0x31).intern() + e.getMessage());
        }
    }

    // Decodes an obfuscated string from the lookup table.
    private static String decodeString(final int lengthBase, final int indexBase, final int valueBase) {
        // Builds 30 - lengthBase bytes. The first is 118 - valueBase, and each next one is the
        // previous minus the next table entry plus 2, starting at index indexBase + 5.
        int index = indexBase + 4;
        int length = 30 - lengthBase;
        byte[] table = lookupTable;
        int pos = 0;
        int current = 118 - valueBase;
        byte[] out = new byte[length];
        while (true) {
            out[pos++] = (byte) current;
            index++;
            if (pos == length) {
                return new String(out, 0);
            }
            current = -table[index] + current + 2;
        }
    }

}
