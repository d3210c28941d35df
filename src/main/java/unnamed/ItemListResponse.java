/*
 * Wraps a JSONObject and turns one array field into an ArrayList of ApiResponse objects, one per
 * element and in order. staticDecodeKey rebuilds the field name and the error prefix from the
 * static byte table on every call. A JSONException is rethrown as a RuntimeException whose message
 * is that prefix followed by the exception message.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemListResponse {

  private static final byte[] encodedBytes = {26, -51, -104, -75, 6, 13, 0, 0, -6, 14,
                                              -15, 9, -6, -43, 2, 5, -1, 84, -85, 17,
                                              1, -1, 9, 71, -63, 0, 2, 0, -12, 2,
                                              85, -40, -7, 6, 3, 48, -66, 5, -17, 21,
                                              41, 28};
  public final JSONObject json;

  /**
   * Starts from an empty object, so getItems throws until the field exists.
   */
  public ItemListResponse() {
    this(new JSONObject());
  }

  public ItemListResponse(JSONObject json) {
    this.json = json;
  }

  public final ArrayList getItems() {
    try {
      ArrayList key = new ArrayList();
      // getJSONArray throws JSONException when the key is missing or its value is not an array.
      JSONArray jSONArray = this.json.getJSONArray(staticDecodeKey(encodedBytes[20], encodedBytes[6], encodedBytes[20]).intern());
      int i = 0;
      while (i < jSONArray.length()) {
        // getJSONObject throws if any element is not an object, and the whole call then fails with
        // no partial list.
        key.add(new ApiResponse(jSONArray.getJSONObject(i)));
        i++;
      }
      return key;
    }
    catch (JSONException e) {
      throw new RuntimeException(staticDecodeKey(encodedBytes[6], encodedBytes[20], encodedBytes[6]).intern() + e.getMessage());
    }
  }

  // Decodes an obfuscated string from encodedBytes.
  private static String staticDecodeKey(int indexKey, int lengthKey, int valueKey) {
    // The result is 20*lengthKey + 10 bytes and starts at code 43*valueKey + 69. index is
    // incremented before each read, so the first entry used is 13 - 9*indexKey.
    int i = 0;
    byte[] array = encodedBytes;
    int value = valueKey * 43 + 69;
    int index = 12 - indexKey * 9;
    byte[] decodedBytes = new byte[lengthKey * 20 + 10];
    int last = decodedBytes.length - 1;
    while (true) {
      decodedBytes[i] = (byte) value;
      int current = i;
      index++;
      i++;
      if (current == last) {
        return new String(decodedBytes, 0);
      }
      // Next code = previous code - entry + 2, so 100 followed by an entry of 5 gives 97.
      value = -array[index] + value + 2;
    }
  }
}
