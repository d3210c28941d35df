/*
 * Builds a JSONObject holding a Long, an Integer and a Byte under three key names decoded from the
 * class's table; the no-argument constructor leaves it empty. Each put sits in its own try. A
 * JSONException becomes a RuntimeException whose message is a decoded prefix followed by the
 * original message.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRecordBuilder {

    /**
     * Public and final: callers share this one object and may change it after construction.
     */
    public final JSONObject json;

    public JsonRecordBuilder() {
        this(new JSONObject());
    }
    private JsonRecordBuilder(final JSONObject json) {
        this.json = json;
    }
    public JsonRecordBuilder(final Long id, final Integer values, final Byte type) {
        // Chains to the empty constructor first, so json is set before any put.
        this();
        try {
            // JSONObject.put removes the key when the value is null, so a null argument leaves
            // that key absent.
            json.put(decode(table[30], table[30] | 23, - table[44]).intern(), id);
        } catch (JSONException e) {
            throw new RuntimeException(decode(14, table[30], table[30]).intern() + e.getMessage());
        }
        try {
            json.put(decode(1 + table[37], - table[44], - table[44] + 2).intern(), values);
        } catch (JSONException e) {
            throw new RuntimeException(decode(14, table[30], table[30]).intern() + e.getMessage());
        }
        try {
            json.put(decode(table[18], - table[44], - 1 + - table[44]).intern(), type);
        } catch (JSONException e) {
            throw new RuntimeException(decode(14, table[30], table[30]).intern() + e.getMessage());
        }
    }
    // decodes a string from the table
    private static String decode(final int offsetKey, final int valueKey, final int lengthKey) {
        int value;
        final byte[] source;
        int position; int length;
        final byte[] out;
        source = table;
        // Reading starts at table[4 + offsetKey] and moves one entry per output byte; the length
        // is 30 minus lengthKey.
        position = 4 + offsetKey;
        value = valueKey * 2 + 69;
        length = 30 - lengthKey;
        out = new byte[length];
        int index = 0;
        do {
            out[index] = (byte) value;
            index = index + 1;
            if (index == length) return new String(out, 0);
            // Each next byte adds the table entry plus 2 to the previous one; e.g. from 69 with an
            // entry of 3 the next byte is 74.
            value = source[position] + value + 2;
            position = position + 1;
        } while (true);
    }
    /**
     * Declared after the methods, yet static initializers run when the class is initialized,
     * before any constructor can call decode.
     */
    private final static byte[] table = {
        (byte) 107, (byte) 216, (byte) 146, (byte) 237, (byte) 240, (byte) 12,
        (byte) 254, (byte) 244, (byte) 4, (byte) 253, (byte) 249, (byte) 249,
        (byte)    6,  (byte) 245, (byte) 245, (byte) 11, (byte) 245, (byte) 249,
        (byte)   43,  (byte) 254, (byte) 251, (byte) 1, (byte) 172, (byte) 85,
        (byte)  239, (byte)  255, (byte)   1, (byte) 247, (byte) 185, (byte) 63,
        (byte)    0, (byte)  254, (byte) 0, (byte) 12, (byte) 254, (byte) 171,
        (byte)   40, (byte) 7, (byte) 250, (byte) 253, (byte) 208, (byte) 66,
        (byte)  251, (byte) 17, (byte) 235, (byte) 215, (byte) 228, (byte) 6,
        (byte)  245, (byte) 245, (byte) 11, (byte) 254, (byte) 251, (byte) 251,
        (byte)  254, (byte) 247
        };
}
