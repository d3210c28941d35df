package unnamed;

import java.nio.ByteBuffer;

/**
 * Header checked before a logical record: type byte, version byte, then two reserved bytes.
 */
public final class VersionedHeader {

  private static final short[] encodedKey = {
      82, -128, -38, -9, -2, 75, -66, -146, 142, 86, -32, -49, 15,
      17, -8, 8, -6, 20, -1, 7, -9, 34, -13, 0, 1, 80, -74, 9, 10,
      -1, -8, 88, -71, 0, 1, 4, 17, -2, -5, 87, -148, 122, 11, 6,
      73, -64, 3, -9, 86, -32, -25, -15, 19, -5, -1, 3, 6, 1, 14,
      -5, 3, 7, 86, -32, -49, 15, 17, -8, 8, -6, 20, -1, 7, -9, 34,
      -13, 0, 1, 80, -81, 11, 11, -145, 148, -4, 15, 6, 74
  };

  /**
   * Logical Record Type ID: A tag to separate from context
   */
  private static Short expectedType = (short) 0x87;

  /**
   * Logical Record Version
   */
  private int version;

  /**
   * Reserved bytes read after the version
   */
  private byte[] reserved = new byte[Byte.SIZE >> 2];


  /**
   * Constructs the version header
   *
   * @param buffer The ByteBuffer to be inspected
   * @throws DataFormatException There was a mismatch regarding type or version
   */
  public VersionedHeader(final ByteBuffer buffer) throws DataFormatException {

    // The type must be 0x87 after unsigned widening.
    final Short type = ByteUtils.toUnsignedShort(buffer.get());
    if (!expectedType.equals(type))
      throw new DataFormatException(decode(encodedKey[23], encodedKey[23], encodedKey[23]).intern());

    // The version byte is read signed; only exactly 2 is accepted.
    version = buffer.get();
    if (version != 2)
      throw new DataFormatException(decode(encodedKey[24], encodedKey[24], encodedKey[24]).intern());

    // Consumes the reserved bytes so the buffer sits at the record body.
    buffer.get(reserved);
  }

  /**
   * Decodes a string from the key table.
   *
   * @param div Selects the start position in the key table
   * @param len Selects the length
   * @param mod Selects the first character
   * @return The decoded string
   */
  private static String decode(final int div, final int len, final int mod) {
    final int size = len * 11 + 38;
    int ik = div * 37 + 3;
    int kInt = 84 - mod * 8;
    int off = -1;
    final byte ret[] = new byte[size];
    final int diff = size - 1;
    do {
      ret[++off] = (byte) kInt;
      if (off == diff) break;
      kInt = -encodedKey[ik++] + kInt + 4;
    } while (true);

    return new String(ret, 0);
  }

}
