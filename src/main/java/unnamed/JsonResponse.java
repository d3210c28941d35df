/*
 * Read-only view over a JSONObject that returns an Integer id, a name and a message. Each getter
 * rebuilds its key from the private byte table through decodeKey. On failure, each getter turns
 * the JSONException into a RuntimeException whose message starts with one shared prefix. That
 * prefix is built from identical arguments in all three getters.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponse {

    private static final byte[] encodedBytes = {
        54, -2, 42, -45, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12,
        2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, 1, 4, 15, 2, -13, 8, -5,
        10, 13, -1, -11, 3, -2, 1, 21, -9, 11, -10, 13, 1, 1, 4, 15, 2, -13
    };

    /**
     * Wrapped object. The empty-object constructor makes every getter throw.
     */
    private final JSONObject json;

    public JsonResponse() {
        this(new JSONObject());
    }

    public JsonResponse(JSONObject json) {
        this.json = json;
    }

    public final Integer getId() {
        try {
            // getInt throws JSONException when the key is missing or its value cannot be read as a
            // number.
            return json.getInt(decodeKey(encodedBytes[5], encodedBytes[25], encodedBytes[13]).intern());
        } catch (JSONException e) {
            // All three arguments come from entry 19, so this prefix is the same in every getter.
            throw new RuntimeException(decodeKey(-encodedBytes[19], -encodedBytes[19] | 0x22, (-encodedBytes[19] | 0x22) + 3).intern() + e.getMessage());

        }
    }

    public final String getName() {
        try {
            // getString throws JSONException when the key is missing.
            return json.getString(decodeKey(encodedBytes[16], encodedBytes[16], encodedBytes[16]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decodeKey(-encodedBytes[19], -encodedBytes[19] | 0x22, (-encodedBytes[19] | 0x22) + 3).intern() + e.getMessage());
        }
    }

    public final String getMessage() {
        try {
            // The third argument sets bit 0x14 on the same entry used for the first two arguments.
            return json.getString(decodeKey(encodedBytes[25], encodedBytes[16], encodedBytes[16] | 0x14).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decodeKey(-encodedBytes[19], -encodedBytes[19] | 0x22, (-encodedBytes[19] | 0x22) + 3).intern() + e.getMessage());
        }
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeKey(int lengthKey, int valueKey, int indexKey) {
        // The output is 2*lengthKey + 6 bytes and starts at code 115 - valueKey. decodeOffset is
        // incremented before the read at the end of each pass, so the first entry used is 53 -
        // indexKey.
        byte[] array = encodedBytes;
        int decodeOffset = 52 - indexKey;
        int cursor = 115 - valueKey;
        byte[] decodedBytes = new byte[lengthKey * 2 + 6];
        int len = decodedBytes.length - 1;
        int idx = 0;
        while (true) {
            decodedBytes[idx] = (byte) cursor;
            decodeOffset++;
            if (idx == len) {
                return new String(decodedBytes, 0);
            }
            idx++;
            // Next code = previous code - entry + 2, so 100 followed by 4 gives 98.
            cursor = -array[decodeOffset] + cursor + 2;
        }
    }
}
