/*
 * Read-only view over a JSONObject in which each getter returns one typed field, looked up under a
 * key that decode rebuilds from STRING_DATA. The getters use org.json's strict accessors, so a
 * missing or unconvertible value raises JSONException. That exception is rethrown as a
 * RuntimeException whose message is a decoded prefix followed by the original message. The wrapped
 * object is never modified here. The default constructor wraps an empty object, and on that object
 * every getter throws.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRecordReader {
    private static final byte[] STRING_DATA = {107, -40, -110, -19, 0, 5, 13, -9, -1, 13, 0, 7, 16, -12, 2, 12, -4, 3,
            7, 7, -1, -11, 6, -5, 10, 2, 10, -11, -1, -11, 16, 5, -17, 17, -7, 7, -13, 20, -10, 7, -8, 3, 0, 5, 13, -8,
            -5, 10, 2, 10, -11, -1, -11, 5, -1, 13, 0, 7, 1, 21, -17, 1, 4, 20, -10, 14, -18, 3, 14, 7, 0, -11, 0, 3, 12,
            4, -7, 7, 10, -14, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48,
            -66, 5, -17, 21, 41, 28, 20, -10, 14, -18, 3, 14, 7, 0, -11, 0, 3, 12, 4, -7, 7, 10, -14, 1, 19, 4, 19, -11,
            -3, 20, -8, -7, 13, -4, 3, -3, 17, 5, -17, 17, -7, -14, 20, -10, 8, -18, 12, -1, 13, 0, 7};

    /**
     * The object is held by reference and not copied, so changes the caller makes to the same
     * JSONObject show up in later getter calls.
     */
    private final JSONObject json;

    /**
     * Static and non-final, and read only in key arithmetic: key >>> 2 is 26, key - 2 is 105 and
     * key & 0xb7 is 35. Changing it moves those lookups to other keys.
     */
    private static int key = 107;

    public JsonRecordReader() {
        this(new JSONObject());
    }

    public JsonRecordReader(JSONObject json) {
        this.json = json;
    }

    public final Long getId() {
        try {
            // Autoboxing wraps the primitive from getLong, so this getter returns a non-null Long
            // or throws.
            return this.json.getLong(
                    decode(STRING_DATA[59], STRING_DATA[147], STRING_DATA[147] | 0x26)
            );
        } catch (JSONException e) {
            // Every getter wraps failures the same way, so callers can tell a missing field from a
            // wrong type only from the appended message.
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final Byte getType() {
        Integer type;

        try {
            // The value is read as an int and narrowed below, while the other getters return the
            // accessor's own type.
            type = this.json.getInt(
                    decode(24, 54, 46)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }

        // byteValue keeps only the low 8 bits with no range check, so 300 comes back as 44 and 200
        // as -56.
        return type.byteValue();
    }

    public final String getName() {
        try {
            return this.json.getString(
                    decode(STRING_DATA[15], 59, 46)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final String getEmail() {
        try {
            return this.json.getString(
                    decode(STRING_DATA[24], key - 2, 46)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final String getToken() {
        try {
            // key >>> 2 gives 26 as the decode length.
            return this.json.getString(
                    decode(key >>> 2, 140, 30)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final String getPhone() {
        try {
            return this.json.getString(
                    decode(25, 31, 36)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final String getAddress() {
        try {
            return this.json.getString(
                    decode(key >>> 2, key & 0xb7, (key & 0xb7) + 1)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final String getCity() {
        try {
            // The three decode arguments are chained: offset is two more than length, and start is
            // five more than offset.
            int length = STRING_DATA[59] + 1;
            int offset = length + 2;
            return this.json.getString(
                    decode(length, offset, offset + 5)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final String getCountry() {
        try {
            return this.json.getString(
                    decode(STRING_DATA[6], 124, STRING_DATA[102] - 1)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final Long getCreatedAt() {
        try {
            return this.json.getLong(
                    decode(STRING_DATA[59] + 1, STRING_DATA[102] - 1, STRING_DATA[108] + 1)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final Long getExpiresAt() {
        try {
            return this.json.getLong(
                    decode(STRING_DATA[59], STRING_DATA[12], STRING_DATA[12] | 0xd)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final Long getUpdatedAt() {
        try {
            return this.json.getLong(
                    decode(STRING_DATA[59], STRING_DATA[4], -STRING_DATA[80])
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final Long getStartTime() {
        try {
            return this.json.getLong(
                    decode(STRING_DATA[37], 38, -STRING_DATA[80])
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    public final Long getEndTime() {
        try {
            return this.json.getLong(
                    decode(STRING_DATA[59] + 1, 143, 38)
            );
        } catch (JSONException e) {
            throw new RuntimeException(
                    new StringBuilder()
                            .append(decode(STRING_DATA[4], STRING_DATA[4] | 0x4c, STRING_DATA[4]))
                            .append(e.getMessage())
                            .toString()
            );
        }
    }

    // Rebuilds a string from the packed byte table.
    private static String decode(int length, int offset, int start) {
        int value = start + 69;
        // Reading starts at data[offset + 4] (offset 50 starts at index 54) and moves up one entry
        // per byte produced, so offset + size + 2 must stay within the table length.
        int position = offset + 4;
        byte[] data = STRING_DATA;
        int index = 0;
        // The output length is 30 - length, so length 20 gives 10 bytes. A length of 30 or more
        // leaves no room, and the first store throws.
        int size = 30 - length;
        byte[] chars = new byte[size];
        while (true) {
            chars[index++] = (byte) value;
            if (index == size) {
                // new String(bytes, 0) puts each byte's unsigned value in a char whose high half
                // is zero, and intern returns the pooled instance.
                return new String(chars, 0).intern();
            }
            // Each later byte is the previous byte minus the current entry, plus 2 on the next
            // line.
            int next = -data[position] + value;
            position++;
            value = next + 2;
        }
    }
}
