/*
 * Builds a JSON object for a record by putting seven typed values under keys that decode rebuilds
 * from STRING_DATA. The public json field exposes the object, so callers read or extend it after
 * construction. Each put has its own handler, which turns a JSONException into a RuntimeException
 * whose message is a decoded prefix plus the original message. A failure stops construction at
 * that field.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPayload {
    private static final byte[] STRING_DATA = {54, -2, 42, -45, -16, 12, -2, -12, 4, -3, -7, -7, 6, -11, -11, 11, -11,
            -7, 13, -2, -6, 1, -10, 10, -16, 10, 3, 3, -1, -21, 11, 10, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63,
            0, -2, 0, 12, -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28, -3, -14, 18, -3, -14, -7, 0, 11, 0, -3,
            -12, -4, 7, -7, -10, 14, -3, -14, 18, -3, -14, -7, 0, 11, 0, -3, -12, -4, 7, -7, -10, 14, -1, -19, 6, -11,
            -11, 11, -2, -5, -5, -2, -9};

    /**
     * The reference is final but the object is not, so anything holding a JsonPayload can add,
     * change or remove entries.
     */
    public final JSONObject json;

    /**
     * Static and non-final, and used only through a mask: key & 0x7f is 23, the length argument
     * for two of the keys.
     */
    private static int key = 151;

    public JsonPayload() {
        this(new JSONObject());
    }

    /**
     * Private, so outside code cannot wrap an existing object. Both public constructors end up
     * with a fresh empty JSONObject.
     */
    private JsonPayload(JSONObject json) {
        this.json = json;
    }

    public JsonPayload(Long id, Integer type, Byte status, String name, Long rotationInSeconds, Byte notifyViaEmail, String alias) {
        // Starting from an empty object means the seven puts below are the only entries.
        this();

        try {
            // In org.json, putting a null value removes the key, so a null argument leaves that
            // field out instead of storing JSON null.
            this.json.put(
                    decode(91, -STRING_DATA[29], STRING_DATA[44]),
                    id
            );
        } catch (JSONException e) {
            // Every field uses the same decoded prefix, so only e.getMessage() shows which put
            // failed.
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }

        try {
            // key & 0x7f gives 23 here, and the same again in the notifyViaEmail put.
            this.json.put(
                    decode(83, key & 0x7f, STRING_DATA[8]),
                    type
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }

        try {
            this.json.put(
                    decode(STRING_DATA[44], STRING_DATA[44] | 0x14, STRING_DATA[8]),
                    status
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }

        try {
            this.json.put(
                    decode(34, STRING_DATA[18], -STRING_DATA[34]),
                    name
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }

        try {
            this.json.put(
                    decode(77, -STRING_DATA[29], STRING_DATA[63]),
                    rotationInSeconds
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }

        try {
            this.json.put(
                    decode(69, key & 0x7f, STRING_DATA[23]),
                    notifyViaEmail
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }

        try {
            this.json.put(
                    decode(STRING_DATA[63], STRING_DATA[15], -STRING_DATA[34]),
                    alias
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[43], STRING_DATA[44], STRING_DATA[44] | 0x2e))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    // Rebuilds a string from the packed byte table.
    private static String decode(int offset, int length, int start) {
        byte[] data = STRING_DATA;
        // The output length is 30 - length, so length 20 gives 10 bytes. A length of 30 or more
        // leaves no room, and the first store throws. Arguments arrive as offset, length, start.
        int size = 30 - length;
        int index = 0;
        // The first byte is 115 - start. Each later byte is the previous byte plus the current
        // entry plus 2.
        int value = 115 - start;
        // position is advanced before the first read, so reading begins at index 95 - offset
        // (offset 90 begins at 5) and covers size - 1 entries.
        int position = 94 - offset;
        byte[] chars = new byte[size];
        while (true) {
            position++;
            chars[index++] = (byte) value;
            if (index == size) {
                // Interning returns the pooled instance, so repeated decodes of the same key share
                // one String.
                return new String(chars, 0).intern();
            }
            value = data[position] + value + 2;
        }
    }
}
