package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a JSON API response with typed accessors.
 *
 * <p>The object wraps a {@link JSONObject} and provides helper methods for reading common
 * fields like text, label, description, number, and numeric value lists.</p>
 */
public final class ApiResponse {
    /**
     * Creates a response wrapping an empty JSON object.
     */
    public ApiResponse() {
        this(new JSONObject());
    }

    private static final byte[] encodedBytes = new byte[]{127, 12, 28, -70, 15, -3, -3, -4, 17, -11, 11, -4, -1, -1, 2, -12, 15, -12, 2, -10, 2, -1, 16, -3, -3, 15, -17, 17, -12, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, -13, 18, -5, -7, 9, 0, -3, 11, -13, -3, 11, 13};
    private static int decodeSeed = 217;
    /**
     * The field is final but the JSONObject it refers to is still mutable by anyone holding this
     * response.
     */
    public final JSONObject json;

    /**
     * Wraps the given JSON payload.
     *
     * @param json JSON object to wrap
     */
    public ApiResponse(JSONObject json)
    { this.json = json; }

    /**
     * Reads the response text field.
     *
     * @return required response text
     * @throws RuntimeException if the field is missing or invalid
     */
    public final String getText()
    { try { return json.getString(decode(23, decodeSeed & 0x2e, encodedBytes[55])); } catch (JSONException e) { throw new RuntimeException(decode(encodedBytes[41], encodedBytes[41] | 0x18, encodedBytes[51] + 1) + e.getMessage()); } }

    /**
     * Reads an array of numeric values from the response.
     *
     * @return list of numbers converted from the JSON array
     * @throws RuntimeException if the field is missing or invalid
     */
    public final ArrayList getValues() {
        try {
                ArrayList values = new ArrayList();
                // The key, the index seed and the length seed all derive from one table byte, so
                // changing that byte changes all three.
                int lengthSeed = encodedBytes[59] + 1;
                int indexSeed = lengthSeed - 5;
                JSONArray array = json.getJSONArray(decode(lengthSeed, indexSeed, indexSeed + 5));

                // Elements are stored as Double. A non-numeric element throws JSONException and
                // ends the whole read.
                for (int i = 0; i < array.length(); i++)
                    values.add(array.getDouble(i));

                return values;
            } catch (JSONException e) { throw new RuntimeException(decode(encodedBytes[41], encodedBytes[41] | 0x18, encodedBytes[51] + 1) + e.getMessage()); }
    }

    /**
     * Reads an optional string field from the response.
     *
     * @return String value when present, otherwise null
     */
    public final String getOptionalString() {
        // A missing key yields null instead of an exception.
        try { return json.getString(decode(encodedBytes[55] - 1, 56, encodedBytes[8])); } catch (JSONException e) { return null; }
    }

    /**
     * Reads a required integer field from the response.
     *
     * @return Integer value
     * @throws RuntimeException if the field is missing or invalid
     */
    public final Integer getNumber()
    { try { return json.getInt(decode(26, 53, encodedBytes[22])); } catch (JSONException e) { throw new RuntimeException(decode(encodedBytes[41], encodedBytes[41] | 0x18, encodedBytes[51] + 1) + e.getMessage()); } }

    /**
     * Reads the response label field.
     *
     * @return required response label
     * @throws RuntimeException if the field is missing or invalid
     */
    public final String getLabel()
    { try { return json.getString(decode(encodedBytes[55] + 1, encodedBytes[36], encodedBytes[69])); } catch (JSONException e) { throw new RuntimeException(decode(encodedBytes[41], encodedBytes[41] | 0x18, encodedBytes[51] + 1) + e.getMessage()); } }

    /**
     * Reads the response description field.
     *
     * @return required response description
     * @throws RuntimeException if the field is missing or invalid
     */
    public final String getDescription()
    { try { return json.getString(decode(encodedBytes[2] - 1, encodedBytes[12], encodedBytes[41])); } catch (JSONException e) { throw new RuntimeException(decode(encodedBytes[41], encodedBytes[41] | 0x18, encodedBytes[51] + 1) + e.getMessage()); } }

    /**
     * Builds a string of length 30 - lengthSeed, starting at 118 - valueSeed. Each step adds 2
     * minus the next table byte, with reads starting at index indexSeed + 5. For example,
     * lengthSeed 27 gives 3 chars.
     */
    private static String decode(int lengthSeed, int indexSeed, int valueSeed)
    {
        int index = indexSeed + 4;
        int base = 118 - valueSeed;
        int length = 30 - lengthSeed;
        int pos = 0;
        byte[] chars = new byte[length];
        while (true)
        {
            chars[pos] = (byte) base;
            if (++pos == length) {
                // The String(byte[], 0) constructor maps each byte directly to a char. Interning
                // makes repeated keys share one instance.
                return new String(chars, 0).intern();
            }
            index++;
            base = -encodedBytes[index] + base + 2;
        }
    }
}
