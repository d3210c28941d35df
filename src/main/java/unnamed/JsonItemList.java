/*
 * Wraps a JSONObject describing a typed list. getItems turns a key that holds an array or a single
 * object into ServerRecord instances, and returns an empty list when the key is absent. getType
 * and getCount read scalar fields and throw a RuntimeException, with a decoded prefix, on any
 * JSONException. Keys and messages come from decode.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonItemList {

    //JSON object
    private final JSONObject json;
    /**
     * Used only as a mask in getType and getCount: 101 & 184 is 32, and 101 >>> 2 is 25.
     */
    private static int seed = 101;
    // ************************************************************************
    // Constructors
    // ************************************************************************

    public JsonItemList() {
        this(new JSONObject());
    }

    public JsonItemList(JSONObject json) {
        this.json = json;
    }

    public final ArrayList<ServerRecord> getItems() {
        try {
            ArrayList<ServerRecord> jsons = new ArrayList<>();
            // codeBytes[29] is 0, so this builds 11 bytes reading indexes 46 through 55, the
            // table's last entry. The same key is rebuilt for each lookup below.
            if (json.has(decode(codeBytes[29], codeBytes[29] | 19, 30).intern())) {
                JSONArray a1 = json.optJSONArray(decode(codeBytes[29], codeBytes[29] | 19, 30).intern());

                if (a1 != null) {
                    for (int i = 0; i < a1.length(); i++) {
                        jsons.add(new ServerRecord(a1.getJSONObject(i)));
                    }
                } else {
                    JSONObject object = json.optJSONObject(decode(codeBytes[29], codeBytes[29] | 19, 30).intern());
                    jsons.add(new ServerRecord(object));
                }
            }
            return jsons;
        } catch (JSONException e) {
            throw new RuntimeException(decode(29, codeBytes[29],
                codeBytes[29]).intern() + e.getMessage(), e);
        }
    }

    public final String getType() {
        String itemType;
        try {
            itemType = json.getString(decode(38, 20, seed & 184).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decode(29, codeBytes[29],
                codeBytes[29]).intern() + e.getMessage());
        }

        return itemType;
    }

    public final Integer getCount() {
        int totalItems;
        try {
            // codeBytes[17] is 43, so off is 42 and the 5-byte key reads indexes 4 to 7.
            totalItems = json.getInt(decode(codeBytes[17] - 1, seed >>> 2, 45).intern());
        } catch (JSONException e) {
            throw new RuntimeException(decode(29, codeBytes[29],
                codeBytes[29]).intern() + e.getMessage());
        }

        return totalItems;
    }

    /**
     * Builds 30 - len bytes starting from mut + 69. Each next byte adds codeBytes[pos] + 2, with
     * pos pre-incremented from 45 - off. For example getType's (38, 20, 32) gives 10 bytes reading
     * indexes 8 through 16.
     */
    private static String decode(int off, int len, int mut) {
        byte[] chars = new byte[30 - len];
        int idx = 0;
        int pos = 45 - off;
        int val = mut + 69;
        byte[] bytes = codeBytes;
        while (true) {
            chars[idx++] = (byte) val;
            if (idx == chars.length) break;
            pos++;
            val += bytes[pos];
            val += 2;
        }

        return new String(chars, 0);
    }

    private static final byte[] codeBytes = new byte[] {26, -51, -104, -75,
        -15, 10, -10, -7, -1, -7, 16, -16, 12, -2, -12, 4, -3, 43, -2, -5, 1,
        -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3,
        -48, 66, -5, 17, -21, -41, -28, 10, -3, -2, -11, -4, 15, -13, 4, -3,
        3,};

}
