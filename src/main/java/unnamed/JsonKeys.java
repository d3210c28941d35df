/*
 * Holds a public byte table and a static decodeKey that other classes can call to rebuild interned
 * strings from it. An instance only wraps a JSONObject. The only public constructor is the
 * no-argument one, so each instance starts from an empty object.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonKeys {

  public static final byte[] encodedBytes = {90, -71, -77, -24, 7, 4, -13, 9, -10, -9, 6, -10, 7, 4, -18,
                                      -5, 17, -21, 0, 6, 0, 13, -2, -3, 1, -13, 0, -7, 0, -5, -13,
                                      9, 1, -13, 0, -7, -16, 12, -2, -12, 4, -3, -7, -7, 1, 11, -6,
                                      5, -10, -2, -10, 11, 6, -11, -11,
                                      11, -11, -7, 0, -5, -13, 8, 5, -10, -2, -10, 11, 1, 11, -5,
                                      1, -13, 0, -7, 3, 3, -1, -21, 11, 10, 13, -2, -4, 5, -10, -2, -10,
                                      11, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12,
                                      -2, -85, 40, 7, -6, -3, -48, 66, -5, 17, -21, -41, -28, -4, -19, 11,
                                      3, -20, 8, 7, -13, 4, -3, 3, -17, -5, 17, -17, 7, -8, 18, -12, 1, -13, 0,
                                      -7, 7, 4, -13, 9, -10, -9, 6, -10, 7, 4, -18, -5, 17, -21, 10, -14, 0, 7, 4, -13, 9,
                                      -10, -9, 6, -10, 7, 4, -18, -5, 17, -21, 6, -11, -11, 11, -2, -5, -5, -2, -9};
  public static int seed = 120;
  public final JSONObject json;

  public JsonKeys() {
    this(new JSONObject());
  }

  private JsonKeys(JSONObject json) {
    this.json = json;
  }

  // Decodes an obfuscated string from encodedBytes and interns it.
  public static String decodeKey(int i1, int i2, int seedPart) {
    byte[] bArr1 = encodedBytes;
    int index = i2 + 4;
    int j = 0;
    int k = 116 - seedPart;
    byte[] decodedBytes = new byte[30 - i1];
    while (true) {
      decodedBytes[j] = (byte) k;
      if (++j == decodedBytes.length) {
        return new String(decodedBytes, 0).intern();
      }
      // Incrementing before reading makes the first entry used i2 + 5.
      index++;
      // Next code = previous code + entry + 2, so 100 followed by -5 gives 97. The string is
      // interned before it is returned.
      k = bArr1[index] + k + 2;
    }
  }
}
