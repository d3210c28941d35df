/*
 * Wraps a JSONObject that callers reach through the public json field. The seven-argument
 * constructor starts from an empty object and puts six strings and one Integer, each under a key
 * decoded from the byte table. Any JSONException from a put is rethrown as an unchecked
 * RuntimeException, its message prefixed with a decoded text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequestBuilder {

  private static final byte[] encodedKey = {
      44, -122, 59, 105, -13, 2, -4, 19, -11, 0, -11, 0, 1, 21,
      -17, 17, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 0,
      2, 0, -12, 2, 85, -40, -7, 6, 3, 48, -66, 5, -17, 21, 41, 28,
      5, -17, 21, 7, 5, -13, 2, 12, 4, 7, 2, 1, -15
  };

  /**
   * Only the reference is final; the JSONObject stays mutable, so callers can add keys after
   * construction.
   */
  public final JSONObject json;

  /**
   * Constructs an instance of the jsonbuilder inline
   *
   * @param externalJson A JSONObject to wrap with
   */
  private JsonRequestBuilder(final JSONObject externalJson) {
    json = externalJson;
  }

  /**
   * Constructs an instance of the jsonbuilder without arguments
   */
  public JsonRequestBuilder() {
    this(new JSONObject());
  }

  public JsonRequestBuilder(
      final String DestName, final String DestID, final String Destinations,
      final String DestOType, final String Query, final String QOType,
      final Integer Dt) {

    this();
    try {
      // With org.json, putting a null value removes the key instead of storing it, so a null
      // argument leaves that key absent.
      json.put(decode(encodedKey[25], encodedKey[12], -encodedKey[57]), DestName);
    } catch (final JSONException excptn) {
      // Each put has its own try, so the first failing put ends construction and the later keys
      // are never added.
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + excptn.getMessage());
    }
    try {
      json.put(decode(encodedKey[9], encodedKey[5], encodedKey[5] | 8), DestID);
    } catch (final JSONException err) {
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + err.getMessage());
    }
    try {
      json.put(decode(encodedKey[36], encodedKey[5], encodedKey[5] | 8), Destinations);
    } catch (final JSONException err) {
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + err.getMessage());
    }
    try {
      json.put(decode(50, encodedKey[37], encodedKey[7] - 1), DestOType);
    } catch (final JSONException err) {
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + err.getMessage());
    }
    try {
      json.put(decode(encodedKey[0] + 1, encodedKey[12], encodedKey[15] - 1), Query);
    } catch (final JSONException err) {
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + err.getMessage());
    }
    try {
      json.put(decode(encodedKey[5], encodedKey[9], encodedKey[9]), QOType);
    } catch (final JSONException err) {
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + err.getMessage());
    }
    try {
      json.put(decode(encodedKey[43] + 1, encodedKey[5], encodedKey[9]), Dt);
    } catch (final JSONException err) {
      throw new RuntimeException(decode(38, encodedKey[44] - 1, 46) + err.getMessage());
    }
  }


  // Decodes a string from the key table.
  private static String decode(final int div, final int len, final int pos) {
    // Returns len + 3 interned bytes. The first is 115 - pos, and each next one is the previous
    // plus 2 minus a table entry. Reading starts at index 54 - div because i is pre-incremented;
    // for example, div 38 starts at index 16.
    final byte[] ret = new byte[len + 3];

    int offs = 0;
    int keyInt = 115 - pos;
    int i = 53 - div;
    do {
      ret[offs] = (byte) keyInt;
      if (++offs == ret.length) return new String(ret, 0).intern();
      keyInt = -encodedKey[++i] + keyInt + 2;
    } while (true);
  }
}
