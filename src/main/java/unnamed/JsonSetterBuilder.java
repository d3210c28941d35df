/*
 * Fills a JSONObject one field at a time. Each setter stores its argument under a key rebuilt by
 * decodeString and leaves the object in the public json field for the caller to read afterwards.
 * Timestamps go in as Long, small codes as Byte, a count as Integer and text as String. A
 * JSONException from put becomes a RuntimeException whose message is a decoded prefix followed by
 * the original message, so callers never see the checked exception.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSetterBuilder {
  /**
   * Public and shared by reference: whatever the setters write is visible to anyone holding this
   * object, and outside code can also change it directly.
   */
  public final JSONObject json;

  public JsonSetterBuilder() {
    this(new JSONObject());
  }

  /**
   * Private, so the no-arg constructor is the only way to build one, and it always starts from an
   * empty object.
   */
  private JsonSetterBuilder(JSONObject json) {
    this.json = json;
  }

  public final void setCreatedAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(21, 46, 174), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setPriority(Byte level)
  {
    try
    {
      // keySeed & 0x6F with keySeed 180 is 36, which is passed as charKey.
      json.put(decodeString(23, keySeed & 0x6F, 136), level);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setUpdatedAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(22, 29, 143), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setExpiresAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(21, 29, 166), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setModifiedAt(Long createdAt)
  {
    try
    {
      // keySeed + 2 is 182, so charKey + 69 in decodeString exceeds 127 and relies on the byte
      // cast there.
      json.put(decodeString(21, 43, keySeed + 2), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setStatus(Byte level)
  {
    try
    {
      json.put(decodeString(20, 42, 9), level);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setCount(Integer count)
  {
    try
    {
      json.put(decodeString(23, 42, 158), count);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setEndedAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(20, 43, 152), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setLastModifiedAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(22, 28, 189), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setDeletedAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(21, 28, 130), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setPublishedAt(Long createdAt)
  {
    try
    {
      json.put(decodeString(22, 38, 62), createdAt);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setName(String name)
  {
    try
    {
      // keySeed & 0x68 is 32. setTitle and setLabel pass the same charKey and differ only in
      // indexKey.
      json.put(decodeString(12, keySeed & 0x68, 206), name);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setTitle(String title)
  {
    try
    {
      json.put(decodeString(15, keySeed & 0x68, 23), title);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setLabel(String label)
  {
    try
    {
      json.put(decodeString(12, keySeed & 0x68, 55), label);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setNote(String note)
  {
    try
    {
      json.put(decodeString(13, 47, 78), note);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setLevel(Byte level)
  {
    try
    {
      // setLevel, setMode and setRank share lengthKey 14 and charKey 49 and differ only in
      // indexKey, which sets where decoding starts in the table.
      json.put(decodeString(14, 49, 93), level);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setMode(Byte level)
  {
    try
    {
      json.put(decodeString(14, 49, 0), level);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  public final void setRank(Byte level)
  {
    try
    {
      json.put(decodeString(14, 49, 38), level);
      return;
    }
    catch (JSONException e)
    {
      throw new RuntimeException(decodeString(0, 0, 122) + e.getMessage());
    }
  }

  /**
   * Static and non-final. setPriority, setModifiedAt, setName, setTitle and setLabel derive
   * decodeString arguments from it, so any change alters their keys.
   */
  private static int keySeed = 180;
  private static final byte[] encodedKeys = {
    34, 76, 8, -68, -7, -4, 13, -9, 10, 9, 
    -6, 10, -7, -4, 18, 5, -17, 21, 0, -6, 
    0, -13, 2, 3, -1, 13, 0, 7, 0, 5, 
    13, -9, -1, 13, 0, 7, 16, -12, 2, 12, 
    -4, 3, 7, 7, -1, -11, 6, -5, 10, 2, 
    10, -11, -6, 11, 11, -11, 11, 7, 0, 5, 
    13, -8, -5, 10, 2, 10, -11, -1, -11, 5, 
    -1, 13, 0, 7, -3, -3, 1, 21, -11, -10, 
    -13, 2, 4, -5, 10, 2, 10, -11, -43, 2, 
    5, -1, 84, -85, 17, 1, -1, 9, 71, -63, 
    0, 2, 0, -12, 2, 85, -40, -7, 6, 3, 
    48, -66, 5, -17, 21, 41, 28, 19, -11, 1, 
    12, -4, 3, 5, 8, -11, 14, -3, 0, 2, 
    14, 0, 4, 19, -11, -3, 20, -8, -7, 13, 
    -4, 3, -3, 17, 5, -17, 17, -7, 8, -18, 
    12, -1, 13, 0, 7, -7, -4, 13, -9, 10, 
    9, -6, 10, -7, -4, 18, 5, -17, 21, -10, 
    14, 0, 19, -11, 1, 12, -4, 3, 5, -3, 
    -4, 13, 2, 0, 2, 14, 0, -7, -4, 13, 
    -9, 10, 9, -6, 10, -7, -4, 18, 5, -17, 
    21, -6, 11, 11, -11, 2, 5, 5, 2, 9, 
    19, -11, 1, 12, -4, 3, 5, 2, -9, 8, 
    7, 0, 2, 14, 0
  };

  // Rebuilds an obfuscated string from the encoded table, one delta per character
  private static String decodeString(int lengthKey, int charKey, int indexKey)
  {
    byte[] table = encodedKeys;

    // Output length is 30 - lengthKey, so lengthKey 21 gives 9 bytes and 12 gives 18.
    byte[] array = new byte[30 - lengthKey];
    int i = 0;
    int j = charKey + 69;
    // The start offset is 210 - indexKey. indexKey 122, used for every error prefix, starts
    // reading at table[88].
    int k = 210 - indexKey;
    while (true)
    {
      array[(i++)] = (byte)j;
      if (i == array.length)
        break;
      // The running value stays an int and is cast to byte only on store. Codes above 127 become
      // negative bytes, which new String(bytes, 0) maps back to chars 128 to 255.
      j = -table[k] + j + 2;
      k++;
    }
    // Interned, so repeated calls for the same key share one String instance.
    return new String(array, 0).intern();
  }
}
