package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDoubleReader {
    private final JSONObject json;
    /**
     * The error-message prefix depends on this mutable static, so changing it changes every
     * message.
     */
    private static int offset = 54;
    private static final byte[] decodeTable = {
            72, -44, 72, -74, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85,
            40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28
    };

    /**
     * The size is 30 - i * 29, so i = 0 gives 30 chars and i = 1 gives one. Key is a byte, so the
     * running sum wraps modulo 256.
     */
    private static String decryptString(int start, int count, int i) {
        int size = 30 - i * 29;
        byte[] cle = new byte[size];
        byte key = (byte) (121 - start);
        int k = 4 - (count * 3);
        int j = -1;
        int length = size - 1;
        while (true) {
            j++;
            cle[j] = key;
            if (j == length) {
                break;
            }
            key += decodeTable[k] + 2;
            k++;
        }
        return new String(cle, 0);
    }

    /**
     * Constructs an empty Json object wrapper.
     */
    public JsonDoubleReader() {
        this(new JSONObject());
    }

    /**
     * Wraps the given Json object.
     */
    public JsonDoubleReader(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the double value found for a key.
     * Throws if the key is not present.
     */
    public final Double getDoubleValue() {
        // JSONException from a missing or non-numeric key is rethrown unchecked, with a fixed
        // prefix before the library message.
        try {
            return json.getDouble(
                    decryptString(decodeTable[7], decodeTable[16], decodeTable[7]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decryptString(offset - 2,
                    decodeTable[16], decodeTable[16]).intern() + e.getMessage());
        }
    }

    /**
     * Returns the double value found for a second key.
     * Throws if the key is not present.
     */
    public final Double getFallbackDouble() {
        // Same error handling as getDoubleValue, but it reads a different key.
        try {
            return json.getDouble(
                    decryptString(decodeTable[16], decodeTable[16], decodeTable[7]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decryptString(offset - 2,
                    decodeTable[16], decodeTable[16]).intern() + e.getMessage());
        }
    }
}
