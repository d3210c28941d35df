package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringReader {
    private static int offset = 36;
    private static final byte[] decodeTable = {
            44, -1, -37, -128, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85,
            40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28
    };
    public final JSONObject json;

    /**
     * Builds 30 - i2 * 29 chars. The first char depends on group, and the rest add the table
     * entries starting at index 4 + i * 3, plus 2 each.
     */
    private static String decryptString(int group, int i, int i2) {
        int limit = 30 - i2 * 29;
        byte[] cle = new byte[limit];
        byte key = (byte) (116 - group);
        int k = 4 + (i * 3);
        int j = 0;
        while (true) {
            int index = j;
            j = index + 1;
            cle[index] = key;
            if (j == limit) {
                break;
            }
            key = (byte) (key + (2 + decodeTable[k]));
            k++;
        }
        return new String(cle, 0);
    }

    /**
     * Constructs an empty Json object wrapper.
     */
    public JsonStringReader() {
        this(new JSONObject());
    }

    /**
     * Wraps the given Json object.
     */
    public JsonStringReader(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the string value found for a key.
     * Throws if the key is not present.
     */
    public final String getStringValue() {
        // A missing key or a JSONException is rethrown unchecked, with a fixed prefix before the
        // library message.
        try {
            return json.getString(decryptString(-decodeTable[24],
                    decodeTable[16], decodeTable[7]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decryptString(offset | 11,
                    decodeTable[16], decodeTable[16]).intern() + e.getMessage());
        }
    }

    /**
     * Returns the string value found for a second key.
     * Throws if the key is not present.
     */
    public final String getFallbackString() {
        // Same as getStringValue, but it looks up the second key.
        try {
            return json.getString(
                    decryptString(decodeTable[16], decodeTable[16], decodeTable[7]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decryptString(offset | 11,
                    decodeTable[16], decodeTable[16]).intern() + e.getMessage());
        }
    }
}
