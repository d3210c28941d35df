/*
 * Reads bit flags from the integer resource mytraQDevFlag and turns bytes into a hex digest
 * string. isDevFlagSet tests bit 0 and isDebugFlagSet tests bit 2, so a resource value of 5 sets
 * both flags and 4 sets only the debug flag. digestHex builds the MessageDigest algorithm name
 * from the static decodeTable, hashes the whole input in one update, and hex-encodes the result
 * through BinaryRecord.bytesToHex.
 */
package unnamed;

import android.content.res.Resources;

import com.cyviria.my.traq.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DevFlagHelper {
  private static final byte[] decodeTable;
  
  static
  {
      byte[] declotionTab = new byte[8];
      declotionTab[0] = 0x69;
      declotionTab[1] = 0x53;
      declotionTab[2] = (byte) 0xAD;
      declotionTab[3] = 0x14;
      declotionTab[4] = (byte) 0xFD;
      declotionTab[5] = 0x01;
      declotionTab[6] = (byte) 0xF4;
      declotionTab[7] = 0x0C;
      decodeTable = declotionTab;
  }
  
  public static boolean isDevFlagSet(Resources res)
  {
    return (res.getInteger(R.integer.mytraQDevFlag) & 1) == 1;
  }

  public static boolean isDebugFlagSet(Resources res)
  {
    return ((res.getInteger(R.integer.mytraQDevFlag)) & 0x4) == 4;
  }
  
  public static String digestHex(byte[] input) throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    // The digest algorithm name is decoded from decodeTable
    int base = decodeTable[5] - 1;
    int offset = -decodeTable[5];
    int length = 5 - (offset + 1) * 2;
    int i = 0;
    int index = offset + 4;
    int value = 83 - base * 4;
    byte[] instance = new byte[length];
    // Running sum: each byte after the first adds decodeTable[index] minus 8, and reading starts
    // at offset+5 because index is incremented before use.
    for(;;)
    {
      instance[i++] = (byte) value;
      index++;
      if(i == length)
      {
        break;
      }
      value = decodeTable[index] + value - 8;
    }
    MessageDigest digest;
    digest = MessageDigest.getInstance(new String(instance, 0).intern());
    // A null input throws NullPointerException when input.length is read.
    digest.update(input, 0, input.length);
    return  BinaryRecord.bytesToHex(digest.digest());
  }
}
