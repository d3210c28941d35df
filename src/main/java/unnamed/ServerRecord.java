/*
 * Read-only accessors over a server JSON object: a list of notices, a name, a code, creation and
 * update times parsed as ISO-8601, and an optional attachment. Each getter decodes its key from
 * encodedKeys at call time and reads the shared json field directly. Every getter except
 * getAttachment turns a JSONException into a RuntimeException that carries a decoded prefix plus
 * the original message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRecord {

    private static final byte[] encodedKeys = { 34, -51, -56, 123, -1, 9, 15, -2, 10, -3, 0, -17, 15, 0, -3, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7,
            -6, -3, -48, 66, -5, 17, -21, -41, -28, -1, 9, -14, -1, 12, -1, 15, -2, -16, -1, 12, -1, -4, 12, -5, 0, -15, 2, 8 };
    public final JSONObject json;

    public ServerRecord() {
        this(new JSONObject());
    }

    public ServerRecord(JSONObject json2) {
        json = json2;
    }

    public final ArrayList<JsonEnvelope> getNotices() {
        try {
            ArrayList<JsonEnvelope> bulletins = new ArrayList<>();
            // The notices value may be an array or a single object, and a missing key yields an
            // empty list rather than an error.
            if (json.has(decodeString(30, 22, -encodedKeys[9]))) {
                JSONArray jsonArray = json.optJSONArray(decodeString(30, 22, -encodedKeys[9]));
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws for a non-object element, which aborts the whole
                        // list through the catch below.
                        bulletins.add(new JsonEnvelope(jsonArray.getJSONObject(i)));
                    }
                } else {
                    // This branch runs when the value is not an array. If it is not an object
                    // either, optJSONObject returns null and that null is passed to JsonEnvelope.
                    JSONObject jsonObject = json.optJSONObject(decodeString(30, 22, -encodedKeys[9]));
                    final JsonEnvelope bulletin = new JsonEnvelope(jsonObject);
                    bulletins.add(bulletin);
                }
            }
            return bulletins;

        } catch (JSONException e) {
            byte b = encodedKeys[10];
                  StringBuilder sb = new StringBuilder( decodeString(
                       b,
                      b,
                       encodedKeys[8]));
                sb.append(e.getMessage());
            // Here the JSONException is kept as the cause; getName, getCode and getUpdatedAt keep
            // only its message.
            throw new RuntimeException(sb.toString(), e);
        }
    }

    // ***********
    // getters
    // ***********

    public final String getName() {
        try {
            // getString throws when the key is missing; a non-string value is coerced to text
            // instead.
            return json.getString(decodeString(31, 23, encodedKeys[33] - 1));
        } catch (JSONException e) {
            byte b = encodedKeys[10];
             byte b2 = encodedKeys[8];
                  StringBuilder sb = new StringBuilder( decodeString(
                       b,
                      b,
                       b2));
                sb.append(e.getMessage());
            throw new RuntimeException(sb.toString());
        }
    }

    public final Date getCreatedAt() {
        try {
            // A malformed date string makes Joda throw IllegalArgumentException, which this catch
            // does not handle, so it reaches the caller unwrapped.
            return ISODateTimeFormat.dateTimeParser().parseDateTime(
                    json.getString(decodeString(31, 27, encodedKeys[4]))).toDate();
        } catch (JSONException e) {
            byte b = encodedKeys[10];
             byte b2 = encodedKeys[8];
                  StringBuilder sb = new StringBuilder( decodeString(
                       b,
                      b,
                       b2));
                sb.append(e.getMessage());

            throw new RuntimeException(sb.toString(), e);
        }
    }

    public final String getCode() {
        try {
            return json.getString(decodeString(-encodedKeys[43], -encodedKeys[43] - 5, 45));
        } catch (JSONException e) {
            byte b = encodedKeys[10];
             byte b2 = encodedKeys[8];
                  StringBuilder sb = new StringBuilder( decodeString(
                       b,
                      b,
                      b2));
                sb.append(e.getMessage());
            throw new RuntimeException(sb.toString());
        }
    }

    public final Date getUpdatedAt() {
        try {
            return ISODateTimeFormat.dateTimeParser().parseDateTime(
                       json.getString(decodeString(-encodedKeys[43],
                               -encodedKeys[43] - 1, encodedKeys[18]))).toDate();
        } catch (JSONException e) {
            byte b = encodedKeys[10];
             byte b2 = encodedKeys[8];
                  StringBuilder sb = new StringBuilder( decodeString(
                      b,
                      b,
                      b2));
                sb.append(e.getMessage());
            throw new RuntimeException(sb.toString());
        }
    }

    public final IntValueWrapper getAttachment() {
        try {
            // An absent or non-object attachment returns null instead of throwing, so callers must
            // check for null.
            return new IntValueWrapper(json.getJSONObject(decodeString(encodedKeys[0], 22, - encodedKeys[1])));
        } catch (JSONException e) {
            return null;
        }
    }

    // Decodes a string from the byte table
    private static String decodeString(int valueKey, int lengthKey, int offsetKey) {
        // The first byte is valueKey plus 69. The position is advanced before each read, so the
        // first entry used is at offsetKey plus 5, and each next byte adds that entry plus two.
        // The result has 30 minus lengthKey bytes and is interned.
        int position = offsetKey + 4;
        byte[] bytes = encodedKeys;
        int index = 0;
        int value = valueKey + 69;
        int length = 30 - lengthKey;
        byte[] out = new byte[length];
        while (true) {
            int current = index;
            index++;
            out[current] = (byte) value;
            if (index == length) {
                return new String(out, 0).intern();
            }
            position++;
            value = bytes[position] + value + 2;
        }
    }
}
