/*
 * Read-only view over one JSONObject. Each getter looks up a key built by decode and wraps
 * JSONException or ParseException in a RuntimeException whose message is a shared decoded prefix
 * plus the cause's message. The two date getters parse strings with a pattern that decode also
 * supplies. getOwner hands the nested object to JsonDoubleReader.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDateRecord {

    //JSON object
    private final JSONObject json;
    /**
     * Used only as a mask in getUpdatedAt: 218 & 60 is 24, and 24 | 32 is 56.
     */
    private static int seed = 218;

    // ************************************************************************
    // Constructors
    // ************************************************************************
    public JsonDateRecord() {
        // With the empty object, every getter fails its lookup and throws the wrapped
        // RuntimeException.
        this(new JSONObject());
    }

    public JsonDateRecord(JSONObject json) {
        this.json = json;
    }

    public final String getName() {
        String name = null;
        try {
            name = json.getString(decode(codeBytes[53] - 1, codeBytes[17] - 1,
                codeBytes[17] - 1));
        } catch (JSONException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        }
        return name;
    }

    public final Date getCreatedAt() {
        Date date = null;
        // A new SimpleDateFormat is created per call because that class keeps mutable parse state
        // and is not safe to share across threads.
        DateFormat formatter = new SimpleDateFormat(decode(codeBytes[50], codeBytes[50] | 54, (codeBytes[50] | 54) & 13));

        try {
            date = formatter.parse(json.getString(decode(-codeBytes[64],
                codeBytes[49], codeBytes[49] & 91)));
        } catch (JSONException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        } catch (ParseException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        }

        return date;
    }

    public final Date getUpdatedAt() {
        Date date = null;
        DateFormat formatter = new SimpleDateFormat(decode(codeBytes[50], codeBytes[50] | 54, (codeBytes[50] | 54) & 13));

        try {
            // decode(24, 56, 27) builds 3 bytes, reading codeBytes indexes 11 and 12.
            date = formatter.parse(json.getString(decode(seed & 60, (seed & 60)
                | 32, 27)));
        } catch (JSONException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        } catch (ParseException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        }

        return date;
    }

    public final String getTitle() {
        String title = null;

        try {
            title = json.getString(decode(-codeBytes[9], codeBytes[50],
                codeBytes[50] | 26));
        } catch (JSONException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        }

        return title;
    }

    public final JsonDoubleReader getOwner() {
        JSONObject entity;
        try {
            // getJSONObject throws if the key is missing or holds a non-object, so the owner is
            // never null on return.
            entity = json.getJSONObject(decode(22, 61, 24));
            return new JsonDoubleReader(entity);
        } catch (JSONException e) {
            throw new RuntimeException(decode(codeBytes[20] - 1, codeBytes[17]
                - 1, codeBytes[50]) + e.getMessage());
        }
    }

    /**
     * The first byte is 121 - first and the length is 30 - sizeBase. pos starts at 66 - offset and
     * is incremented before each read, so the first index read is 67 - offset. For the error
     * prefix (52, 29, 0) that means 30 bytes reading indexes 38 through 66.
     */
    private static String decode(int first, int offset, int sizeBase) {
        int val = 121 - first;
        byte[] bytes = codeBytes;
        int idx = 0;
        byte[] chars = new byte[30 - sizeBase];
        int pos = 66 - offset;
        while (true) {
            chars[idx] = (byte) val;
            if (idx++ == chars.length - 1) break;
            pos++;
            val = bytes[pos] + val + 2;
        }

        return new String(chars, 0).intern();
    }

    private static final byte[] codeBytes = new byte[] {109, -74, -45, 93, -1,
        9, 10, -2, 1, -16, 13, 15, -2, -2, -2, -2, -78, 30, -2, -34, 53, -2,
        -63, 43, -47, 31, -2, -16, 49, -2, -53, 55, -2, -71, 35, -2, -2, 5, 43,
        -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40,
        7, -6, -3, -48, 66, -5, 17, -21, -41, -28, 3, -10, 7,};

}
