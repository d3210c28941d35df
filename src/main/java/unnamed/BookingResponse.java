/*
 * Wraps a JSONObject and reads three typed fields from it, building their keys at runtime with
 * decode from a shared byte table. A JSONException from any getter, such as a missing key or a
 * wrong type, becomes a RuntimeException. Its message is a decoded prefix followed by the
 * exception's message. The no-argument constructor wraps an empty object, so every getter on that
 * instance throws.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookingResponse
{
    private final static byte[] encodedBytes = {69, -35, 59, -80, 16, -12, 2, 12, -4, 3, 7, 7, 3, -15, 17, -10, 13, 1, 3, 5, -17, 21, 1, 21, -17, 1,
            4, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28};
    private final JSONObject json;

    public BookingResponse()
    {
        this(new JSONObject());
    }

    public BookingResponse(final JSONObject json)
    {
        this.json = json;
    }

    public final Long getLongValue()
    {
        try
        {
            return Long.valueOf(this.json.getLong(decode(encodedBytes[39], encodedBytes[30], encodedBytes[21]).intern()));
        }
        catch (JSONException jsonException)
        {
            throw new RuntimeException(new StringBuilder(decode(46, encodedBytes[21]+1, encodedBytes[39]).intern()).append(jsonException.getMessage()).toString());
        }
    }

    public final Byte getByteValue()
    {
        try
        {
            // getInt's result is narrowed to a byte, so values outside -128..127 wrap around; for
            // example, 300 becomes 44.
            return new Integer(this.json.getInt(decode(encodedBytes[39], encodedBytes[14], 24).intern())).byteValue();
        }
        catch (JSONException jsonException)
        {
            throw new RuntimeException(new StringBuilder(decode(46, encodedBytes[21]+1, encodedBytes[39]).intern()).append(jsonException.getMessage()).toString());
        }
    }

    public final String getStringValue()
    {
        try
        {
            return this.json.getString(decode(encodedBytes[14], encodedBytes[10], 19).intern());
        }
        catch (JSONException jsonException)
        {
            throw new RuntimeException(new StringBuilder(decode(46, encodedBytes[21]+1, encodedBytes[39]).intern()).append(jsonException.getMessage()).toString());
        }
    }

    /**
     * Builds a string of 30 - key bytes. The first byte is 115 - skey, and each later byte is the
     * previous one minus bytes[offset] plus 2, where offset starts at ekey + 5 and rises by one
     * each step. key must be below 30 and offsets must stay inside the table, or an
     * ArrayIndexOutOfBoundsException is thrown. Each byte becomes one char with a zero high byte.
     */
    private static String decode(int skey, int ekey, int key)
    {
        byte[] bytes = encodedBytes;
        int offset = ekey + 4;
        int v = 115 - skey;
        byte[] buffer = new byte[30 - key];
        int i = 0;
        int max = buffer.length - 1;

        while (true)
        {
            buffer[i] = (byte) v;
            if (i == max) break;
            offset += 1;
            v += -bytes[offset] + 2;
            i += 1;
        }

        return new String(buffer, 0);
    }
}
