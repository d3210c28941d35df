/*
 * Wraps one JSONObject and exposes typed getters whose keys decode builds from codeBytes. Most
 * getters turn a JSONException into a RuntimeException carrying a decoded prefix, but getRank and
 * getTotal return null instead. getItems and getEntries accept a key holding either an array or a
 * single object, and wrap each element in JsonDateRecord or JsonDoubleReader.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEnvelope {

    //JSON object
    private final JSONObject json;

    // ************************************************************************
    // Constructors
    // ************************************************************************

    public JsonEnvelope() {
        this(new JSONObject());
    }

    public JsonEnvelope(JSONObject json) {
        this.json = json;
    }

    public final String getName() {
        String name = null;
        try {
            name = json.getString(decode(codeBytes[17], codeBytes[25], codeBytes[53]));

        } catch (JSONException e) {
            throw new RuntimeException(decode(35, 27, codeBytes[22]) + e.getMessage());
        }
        return name;
    }

    public final String getCode() {
        String code = null;
        try {
            code = json.getString(decode(-codeBytes[42], codeBytes[25], -codeBytes[20]));

        } catch (JSONException e) {
            throw new RuntimeException(decode(35, 27, codeBytes[22]) + e.getMessage());
        }
        return code;
    }

    public final ArrayList<JsonDateRecord> getItems() {
        try {
            ArrayList<JsonDateRecord> jsons = new ArrayList<>();
            // If the key is absent the list comes back empty rather than null, unlike getEntries.
            if (json.has(decode(46, codeBytes[17], -codeBytes[8]))) {
                JSONArray a1 = json.optJSONArray(decode(46, codeBytes[17], -codeBytes[8]));
                if (a1 != null) {
                    for (int i = 0; i < a1.length(); i++) {
                        // getJSONObject(i) throws on a non-object element, and the catch below
                        // keeps that exception as the cause.
                        jsons.add(new JsonDateRecord(a1.getJSONObject(i)));
                    }
                } else {
                    // Reached when the value is not an array, so a single object becomes a
                    // one-element list.
                    JSONObject object = json.optJSONObject(decode(46, codeBytes[17], -codeBytes[8]));
                    jsons.add(new JsonDateRecord(object));
                }
            }
            return jsons;
        } catch (JSONException e) {
            throw new RuntimeException(decode(35, 27, codeBytes[22]) + e.getMessage(), e);
        }
    }

    public final IntValueWrapper getDetail() {
        try {
            // A missing or non-object detail key throws rather than returning null.
            return new IntValueWrapper(json.getJSONObject(decode(codeBytes[40] - 1, codeBytes[14], codeBytes[13])));
        } catch (JSONException e) {
            throw new RuntimeException(decode(35, 27, codeBytes[22]) + e.getMessage());
        }
    }

    public final Integer getCount() {
        int messageCount;
        try {
            messageCount = json.getInt(decode(-codeBytes[49], codeBytes[13], codeBytes[17]));
        } catch (JSONException e) {
            throw new RuntimeException(decode(35, 27, codeBytes[22]) + e.getMessage());
        }
        return messageCount;
    }

    public final ArrayList<JsonDoubleReader> getEntries() {
        try {
            ArrayList<JsonDoubleReader> JsonDoubleReaders;
            if (json.has(decode(codeBytes[13], codeBytes[5], -codeBytes[31]))) {
                JsonDoubleReaders = new ArrayList<>();
                JSONArray array = json.optJSONArray(decode(codeBytes[13], codeBytes[5], -codeBytes[31]));
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JsonDoubleReaders.add(new JsonDoubleReader(array.getJSONObject(i)));
                    }
                } else {
                    JSONObject object = json.optJSONObject(decode(codeBytes[13], codeBytes[5], -codeBytes[31]));
                    JsonDoubleReaders.add(new JsonDoubleReader(object));
                }
            } else {
                // An absent key yields null, not an empty list, so callers must check for null.
                return null;
            }
            return JsonDoubleReaders;
        } catch (JSONException e) {
            throw new RuntimeException(decode(35, 27, codeBytes[22]) + e.getMessage(), e);
        }
    }

    public final Integer getRank() {
        int rank;
        try {
            rank = json.getInt(decode(53, codeBytes[13], codeBytes[37]));
        } catch (JSONException e) {
            // A missing or non-numeric rank gives null instead of an exception, so both cases look
            // the same to callers.
            return null;
        }
        return rank;
    }

    public final Integer getTotal() {
        int total;
        try {
            total = json.getInt(decode(51, codeBytes[17], codeBytes[37]));
        } catch (JSONException e) {
            return null;
        }
        return total;
    }

    /**
     * Builds len + 3 bytes: the first is 112 - mut, and each next adds codeBytes[pos] + 2, with
     * pos incremented before use so reads start at index 57 - off. For the error prefix (35, 27,
     * 43) that is 30 bytes reading indexes 22 through 50.
     */
    private static String decode(int off, int len, int mut) {
        byte[] chars = new byte[len + 3];
        int idx = 0;

        int pos = 56 - off;
        int val = 112 - mut;
        byte[] bytes = codeBytes;
        while (true) {
            pos++;
            chars[idx] = (byte) val;
            if (idx == chars.length - 1) break;
            val += bytes[pos];
            val += 2;
            idx++;
        }

        return new String(chars, 0).intern();
    }

    private static final byte[] codeBytes = new byte[] {88, -15, 73, -94, -1, 5,
        -1, 5, -13, 15, -2, 10, -3, 0, 2, -3, 0, 3, 0, -11, -8, 0, 43, -2, -5,
        1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6,
        -3, -48, 66, -5, 17, -21, -41, -28, -1, 3, 4, -5, 3, -11, 7, 1, -3,
        -5, 4, -3, -17,};
}
