/*
 * Reads a three-byte record from a ByteBuffer: a tag byte that must equal 0x00c0, then a length
 * byte and a pointer byte, each kept as a Short. The Jackson-annotated fields let the same record
 * also be filled from JSON through the no-argument constructor.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class DateRecord implements Serializable {

  private static final byte[] encodedKey = {
      72, -44, 72, -74, -7, 79, -9, -70, 84, 5, -9, -11, -69, 7, 20, -3, -69, 84, -19,
      6, -71, 7, -7, 73, 10, -83, 78, 1, 5, -84, 67, 12, 3, 0, -13, -2, 17, -84, 8
  };

  @JsonProperty("tag")
  private Short tag;

  @JsonProperty("len")
  private Short length;

  /**
   * Datenzeiger
   */
  @JsonProperty("datenzeiger")
  public Short pointer;

  public static final Short expectedTag = (short) 0x00c0;

  public DateRecord() {
  }

  public DateRecord(final ByteBuffer buffer) {
    tag = ByteUtils.toUnsignedShort(buffer.get());

    // equals compares the boxed values, so the check holds whatever Short instance ByteUtils
    // returns. The tag byte is already consumed when this throws. The message joins decoded
    // fragments with the read tag, the class name and the expected tag.
    if (!expectedTag.equals(tag)) throw new RuntimeException(
        decode(encodedKey[9] - 1, (encodedKey[9] - 1) | 0x29, encodedKey[38]).intern() + tag +
        decode(-encodedKey[6], encodedKey[33], encodedKey[24]).intern() + getClass().getName() +
        decode(encodedKey[33], encodedKey[33], encodedKey[36]).intern() + expectedTag +
        decode(-encodedKey[6], -encodedKey[35], encodedKey[33]).intern());

    this.length =  ByteUtils.toUnsignedShort(buffer.get());

    this.pointer =  ByteUtils.toUnsignedShort(buffer.get());
  }

  // Decodes a string from the key table.
  private static String decode(final int offset, final int count, final int opt) {
    int off = 0;
    // Produces opt + 1 bytes. The first is 39 + count, and each later byte adds the next table
    // entry, starting at index 22 - 2 * offset. new String(bytes, 0) turns each byte into one char
    // from 0 to 255.
    final int len = opt + 1;
    final byte[] rows = new byte[len];
    int idx = 22 - offset * 2;
    int keyInt = 39 + count;
    do {
      rows[off++] = (byte) keyInt;
      if (off == len) return new String(rows, 0);
      keyInt += encodedKey[idx++];
    } while (true);
  }
}
