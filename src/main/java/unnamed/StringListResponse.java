/*
 * View over a JSONObject. getStrings copies one array field into an ArrayList of strings in order,
 * and getValue reads one string field. Both keys come from decodeKey. A JSONException is rethrown
 * as a RuntimeException with one prefix that both getters build from the literal arguments 13, 23
 * and 13.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StringListResponse {

    private static final byte[] encodedBytes = {
        48, 62, 3, -16, 16, 4, -16, 5, 15, 3, 5, -17, 21, -9, 5, -8, 1, -43, 2, 5,
        -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48,
        -66, 5, -17, 21, 41, 28, -14, 20, -10
    };

    private final JSONObject json;

    /**
     * With the empty object, both getters throw.
     */
    public StringListResponse() {
        this(new JSONObject());
    }

    public StringListResponse(JSONObject json) {
        this.json = json;
    }

    public final ArrayList getStrings() {
        try {
            ArrayList key = new ArrayList<String>();
            JSONArray jSONArray = json.getJSONArray(decodeKey(encodedBytes[29], encodedBytes[29], encodedBytes[7]).intern());
            int i = 0;
            while (true) {
                // An empty array returns an empty list.
                if (i >= jSONArray.length()) {
                    return key;
                }
                // getString throws JSONException for a null element. The list is then discarded
                // and a RuntimeException is thrown.
                key.add(jSONArray.getString(i));
                i++;
            }
        } catch (JSONException e) {
            throw new RuntimeException(decodeKey(13, 23, 13).intern() + e.getMessage());
        }
    }

    public final String getValue() {
        try {
            return json.getString(decodeKey(encodedBytes[44] + 1, -encodedBytes[15], encodedBytes[29]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decodeKey(13, 23, 13).intern() + e.getMessage());
        }
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeKey(int indexKey, int valueKey, int lengthKey) {
        // The first code is 115 - 2*valueKey. Reads start at indexKey + 4 and happen before the
        // increment. The length is 2*lengthKey + 4.
        int decodeOffset = 115 - valueKey * 2;
        byte[] array = encodedBytes;
        int index = indexKey + 4;
        byte[] decodedBytes = new byte[lengthKey * 2 + 4];
        int j = 0;
        while (true) {
            decodedBytes[j] = (byte) decodeOffset;
            if (++j == decodedBytes.length) {
                return new String(decodedBytes, 0);
            }
            // Next code = previous code - entry + 2, so 100 followed by -10 gives 112.
            decodeOffset = -array[index] + decodeOffset + 2;
            index++;
        }
    }
}
