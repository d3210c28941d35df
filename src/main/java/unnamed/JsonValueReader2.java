/*
 * Reads an id, a flag, a title and a description from a wrapped JSONObject under decoded keys.
 * Each getter requires its key to be present, and the resulting JSONException is rethrown as a
 * RuntimeException with a decoded prefix.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonValueReader2 {
  private final JSONObject json;

  public JsonValueReader2() {
    this(new JSONObject());
  }

  public JsonValueReader2(JSONObject json) {
    this.json = json;
  }

  public final Long getId() {
    try {
      return Long.valueOf(json.getLong(decodeString(46, 21, 0)));
    }
    catch (JSONException e) {
      throw new RuntimeException(decodeString(0, 0, 38) + e.getMessage());
    }
  }

  public final Byte getFlag() {
    try {
      // The int is narrowed to a byte that keeps the low 8 bits, so 300 becomes 44 and 200 becomes
      // -56. keySeed & 0x3E with keySeed 216 gives 24.
      return Byte.valueOf(Integer.valueOf(json.getInt(decodeString(46, keySeed & 0x3E, 33))).byteValue());
    }
    catch (JSONException e) {
      throw new RuntimeException(decodeString(0, 0, 38) + e.getMessage());
    }
  }

  public final String getTitle() {
    try {
      return json.getString(decodeString(45, 13, 8));
    }
    catch (JSONException e) {
      throw new RuntimeException(decodeString(0, 0, 38) + e.getMessage());
    }
  }

  public final String getDescription() {
    try {
      return json.getString(decodeString(47, 20, 24));
    }
    catch (JSONException e) {
      throw new RuntimeException(decodeString(0, 0, 38) + e.getMessage());
    }
  }

  private static int keySeed = 216;
  private static final byte[] encodedKeys = { 
    83, 109, -1, -66, -16, 12, -2, -12, 4, -3, 
    -7, -7, -15, 10, -14, 7, 4, -13, 9, -10, 
    -9, 6, -10, 7, 4, -14, -5, 17, -4, -19, 
    11, 3, -17, -5, 17, -17, 7, -1, -21, 17, 
    -1, -4, 43, -2, -5, 1, -84, 85, -17, -1, 
    1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 
    40, 7, -6, -3, -48, 66, -5, 17, -21, -41, 
    -28
  };

  // Rebuilds an obfuscated string from the encoded table, one delta per character
  private static String decodeString(int charKey, int lengthKey, int indexKey)
  {
    byte[] table = encodedKeys;

    // Length is 30 - lengthKey, so lengthKey 21 gives 9 bytes.
    byte[] array = new byte[30 - lengthKey];
    int i = 0;
    int j = charKey + 69;
    int k = indexKey + 4;
    while (true)
    {
      array[(i++)] = (byte)j;
      if (i == array.length)
        break;
      // Post-increment means the first delta is read from table[indexKey + 4]; each step adds the
      // entry plus 2.
      j = table[(k++)] + j + 2;
    }
    return new String(array, 0).intern();
  }
}
