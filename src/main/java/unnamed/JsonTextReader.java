/*
 * Wraps a JSONObject and returns two required string values by decoded key. A missing value makes
 * getString throw JSONException, which is rethrown as a RuntimeException with a decoded prefix.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTextReader {
  private final JSONObject json;

  /**
   * With this empty object both getters always throw.
   */
  public JsonTextReader() {
    this(new JSONObject());
  }

  public JsonTextReader(JSONObject json) {
    this.json = json;
  }

  public final String getLabel()
  {
    try {
      return json.getString(decodeString(46, 0, 4).intern());
    }
    catch (JSONException e) {
      throw new RuntimeException(decodeString(29, 1, 0).intern() + e.getMessage());
    }
  }

  public final String getText()
  {
    try {
      return json.getString(decodeString(0, 0, 3).intern());
    }
    catch (JSONException e) {
      throw new RuntimeException(decodeString(29, 1, 0).intern() + e.getMessage());
    }
  }

  private static final byte[] encodedKeys = { 
    55, -44, 37, 55, 4, 19, -11, -3, 20, 0, 
    -15, 13, -4, 3, -2, 15, -10, 15, 5, -17, 
    21, -43, 2, 5, -1, 84, -85, 17, 1, -1, 
    9, 71, -63, 0, 2, 0, -12, 2, 85, -40, 
    -7, 6, 3, 48, -66, 5, -17, 21, 41, 28, 
    4, 19, -11, -3, 20, 0, -15, 13, -4, 3, 
    -2, 15, -10, 15, 5, -17, 21, -10, 14, 0
  };

  // Rebuilds an obfuscated string from the encoded table, one delta per character
  private static String decodeString(int indexKey, int charKey, int lengthKey)
  {
    byte[] table = encodedKeys;

    // Length is 30 - 3 * lengthKey, so lengthKey 0 gives 30 bytes and 3 gives 21.
    byte[] array = new byte[30 - lengthKey * 3];
    int i = 0;
    int j = 116 - charKey * 47;
    int k = 49 - indexKey;
    while (true)
    {
      // The first entry read is table[50 - indexKey]; each step subtracts it and adds 2.
      k++;
      int m = i;
      i++;
      array[m] = (byte)j;
      if (i == array.length)
        break;
      j = j + -table[k] + 2;
    }
    return new String(array, 0);
  }
}
