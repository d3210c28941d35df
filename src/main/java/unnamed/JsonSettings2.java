/*
 * Reads typed values out of a wrapped JSON object, rebuilding each key and the error-message
 * prefix at call time through decodeString and the byte table. Each getter looks up its key and
 * wraps any JSONException in an unchecked RuntimeException carrying the decoded prefix plus the
 * library's message.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSettings2 {

   /**
    * Signed deltas read by decodeString; some entries are also passed directly as integer
    * arguments, so editing one entry can change several keys.
    */
   private static final byte[] lookupTable = { 77, 2, 110, 18, 2, -4, -2, -2, -14, 0, -4, -16, 7, -1, 3, -16, -7, 9, -2,
         5, -18, 3, 2, 7, -18, 12, -2, -16, 5, -1, -21, 17, -1, -4, 6, -3, -8, 18, -9, -15, -1, 3, 9, -19, 11, -1, -12,
         4, -3, 6, -1, -14, 0, 43, -2, -5, 1, -84, 85, -17, -1, 1, -9, -71, 63, 0, -2, 0, 12, -2, -85, 40, 7, -6, -3,
         -48, 66, -5, 17, -21, -41, -28 };

   private final JSONObject json;

   public JsonSettings2() {
      this(new JSONObject());
   }

   public JsonSettings2(final JSONObject json) {
      this.json = json;
   }

   public Byte getByteValue() {
      try {
         // byteValue keeps only the low eight bits of the int, so a stored 300 comes back as 44.
         return new Integer(json.getInt(decodeString(lookupTable[56], 24, lookupTable[1]))).byteValue();
      } catch (final JSONException e) {
         throw new RuntimeException(decodeString(25, lookupTable[9], -lookupTable[75]) + e.getMessage());
      }
   }

   public Byte getOtherByteValue() {
      try {
         return new Integer(json.getInt(decodeString(-lookupTable[39], lookupTable[53], lookupTable[9]))).byteValue();
      } catch (final JSONException e) {
         throw new RuntimeException(decodeString(25, lookupTable[9], -lookupTable[75]) + e.getMessage());
      }
   }

   public String getStringValue() {
      try {
         return json.getString(decodeString(lookupTable[9], lookupTable[47], lookupTable[31]));
      } catch (final JSONException e) {
         throw new RuntimeException(decodeString(25, lookupTable[9], -lookupTable[75]) + e.getMessage());
      }
   }

   public String getSecondStringValue() {
      try {
         return json.getString(decodeString(lookupTable[44], -lookupTable[43], lookupTable[31]));
      } catch (final JSONException e) {
         throw new RuntimeException(decodeString(25, lookupTable[9], -lookupTable[75]) + e.getMessage());
      }
   }

   public String getThirdStringValue() {
      try {
         return json.getString(decodeString(lookupTable[1], 49, lookupTable[44] - 1));
      } catch (final JSONException e) {
         throw new RuntimeException(decodeString(25, lookupTable[9], -lookupTable[75]) + e.getMessage());
      }
   }

   // Builds a string of (offset + 5) characters, each derived from the previous one plus a lookup table delta.
   private static String decodeString(int offset, final int shiftGameMode, final int shiftNumber) {
      // The first character code is 117 minus shiftNumber; offset only sets the length, offset 1
      // giving six characters, and is then reused as the write index.
      int currentOffset = 117 - shiftNumber;
      final byte[] buffer = new byte[offset + 5];
      offset = 0;
      while (true) {
         buffer[offset] = (byte) currentOffset;
         if (offset == buffer.length - 1)
            break;
         // Each next code is the previous one plus 2 plus the table entry at index + 52 -
         // shiftGameMode.
         currentOffset += lookupTable[++offset + 52 - shiftGameMode] + 2;
      }
      // The hibyte constructor turns each byte into a char with high byte 0, so negative bytes
      // become codes 128 to 255; intern lets repeated calls share one instance.
      return new String(buffer, 0).intern();
   }
}
