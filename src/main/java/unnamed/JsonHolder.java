/*
 * Wraps a JSONObject and exposes a public static decoder that builds interned strings from the
 * public byte table.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonHolder {

    public static final byte[] encodedBytes = new byte[]{4, 15, -23, -121, 16, -12, 2, 12, -4, 3, 7, 7, 7, -8, 3, -6, 11, 11, -11, 11, 7, -9, 3, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, -7, 13, -9, 3, -6, 11, 11, -11, 2, 5, 5, 2, 9};

    public static int decodeSeed = 93;
    /**
     * Wrapped JSON object.
     */
    public final JSONObject json;

    private JsonHolder(JSONObject json)
    { this.json = json; }

    public JsonHolder()
    { this(new JSONObject());}

    /**
     * The result has 30 - lengthSeed bytes, starting at 115 - 2*valueSeed. Each next byte adds 2
     * minus encodedBytes[index], where index starts at indexSeed + 5. new String(bytes, 0) sets
     * each char's high byte to zero, so a negative byte becomes a char from 0x80 to 0xFF.
     */
    public static String decodeString(int lengthSeed, int valueSeed, int indexSeed) {
        int value = 115 - valueSeed * 2;
        int pos = 0;

        byte[] bytes = encodedBytes;
        int index = indexSeed + 4;
        int length = 30 - lengthSeed;

        byte[] chars = new byte[length];
        int last = length - 1;

        while (true) {
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0).intern();
            }
            index++;
            int delta = -bytes[index];
            value += delta + 2;
            pos++;
        }
    }
}
