package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSON object to expose byte and string fields.
 *
 * <p>Both fields are required; reading a missing value throws.</p>
 */
public final class ByteJsonWrapper {

    private static final byte[] encodedBytes = new byte[]{126, 75, -120, 91, 1, 21, -17, 1, 4, -7, 13, -14, 20, -10, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28};
    private static int decodeSeed = 94;
    /**
     * Holds the JSON object for this wrapper.
     */
    private final JSONObject json;
    public ByteJsonWrapper(JSONObject json)
    { this.json = json; }

    /**
     * Creates an empty JSON wrapper.
     */
    public ByteJsonWrapper()
    { this(new JSONObject());}

    /**
     * Reads the byte field.
     *
     * @return Byte value
     * @throws RuntimeException if the field is missing or invalid
     */
    public final Byte getByte() {
        try {
            // byteValue keeps only the low 8 bits. For example, 300 becomes 44 and 200 becomes
            // -56.
            Integer i = new Integer(json.getInt (decode(encodedBytes[17], encodedBytes[26], encodedBytes[26]).intern()));
            return i.byteValue();
        } catch (JSONException e) {
            // The same decoded prefix is shared by both getters, followed by the JSON error
            // message.
            throw new RuntimeException(decode(encodedBytes[23], decodeSeed >>> 2, encodedBytes[4]).intern() + e.getMessage());
        }
    }

    /**
     * Reads the required code field.
     *
     * @return stored code string
     * @throws RuntimeException if the field is missing or invalid
     */
    public final String getCode() {
        try {
            return json.getString(decode(encodedBytes[8], -encodedBytes[9], encodedBytes[26]).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decode(encodedBytes[23], decodeSeed >>> 2, encodedBytes[4]).intern() + e.getMessage());
        }
    }

    private static String decode(int indexSeed, int valueSeed, int lengthSeed) {
        // Length is lengthSeed * 24 + 6, so lengthSeed 1 gives 30 chars. The start value is 115 -
        // 2 * valueSeed.
        int d = lengthSeed*24 + 6;
        int k = indexSeed + 4;
        int zT = 115;
        zT = zT - valueSeed*2;
        int i = 0;
        byte[] data = new byte[d];
        int last = d - 1;
        while (true) {
            // The index is incremented before the first read, so table reads begin at indexSeed +
            // 5.
            k++;
            data[i] = (byte) zT;
            if (i++ == last) {
                return new String(data, 0);
            }
            zT += 2 - encodedBytes[k];
        }
    }
}
