/*
 * Fills one JSONObject by storing the json object of three payload types under three keys rebuilt
 * by decodeKey. Despite the method names, each add method stores a nested JSONObject, not a
 * scalar. JSONObject.put replaces any earlier value under the same key, so repeated calls keep
 * only the last payload. A null argument throws NullPointerException when param.json is read.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsJsonBuilder {

    private static final byte[] encodedBytes = {
        59, 36, 14, -4, -19, 11, -18, 2, -24, 3, 5, 2, -25, 10, -13, 1, 11, -67, 54, 3,
        43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7,
        -6, -3, -48, 66, -5, 17, -21, -41, -28
    };

    public final JSONObject json;

    public ParamsJsonBuilder() {
        this(new JSONObject());
    }

    private ParamsJsonBuilder(JSONObject json) {
        this.json = json;
    }

    public final void addStringParam(ServerRecord param) {
        try {
            json.put(decodeKey(26, 16, 49).intern(), param.json);
        } catch (JSONException e) {
            // The prefix arguments all come from entry 32, so every add method uses the same error
            // prefix.
            throw new RuntimeException(decodeKey(encodedBytes[32], encodedBytes[32], encodedBytes[32]).intern() + e.getMessage());
        }
    }

    public final void addIntParam(JsonPayload2 param) {
        try {
            json.put(decodeKey(-encodedBytes[12], -encodedBytes[14], -encodedBytes[14] | 0x22).intern(), param.json);
        } catch (JSONException e) {
            throw new RuntimeException(decodeKey(encodedBytes[32], encodedBytes[32], encodedBytes[32]).intern() + e.getMessage());
        }
    }

    public final void addLongParam(KeyedJson param) {
        try {
            json.put(decodeKey(20, -encodedBytes[29], -encodedBytes[29] | 0x26).intern(), param.json);
        } catch (JSONException e) {
            throw new RuntimeException(decodeKey(encodedBytes[32], encodedBytes[32], encodedBytes[32]).intern() + e.getMessage());
        }
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeKey(int offset, int from, int obfuscated) {
        int xor = obfuscated + 69;
        int cursor = 20 - from;
        byte[] encoded = encodedBytes;
        int decodeOffset = xor;
        byte[] decodedBytes = new byte[30 - offset];
        int len = decodedBytes.length - 1;
        int i = 0;
        while (true) {
            decodedBytes[i] = (byte) decodeOffset;
            if (i == len) {
                return new String(decodedBytes, 0);
            }
            // Together with the +2 below, next code = previous code + entry + 2, so 100 followed
            // by -3 gives 99.
            decodeOffset += encoded[cursor];
            cursor++;
            i++;
            decodeOffset += 2;
        }
    }
}
