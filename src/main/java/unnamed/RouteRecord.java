/*
 * Builds a route record in its ByteBuffer constructor. It checks the tag, reads the length, list
 * type and organisation, then dispatches on the list type to helpers that fill room, from, next,
 * start, via, transit or destination fields. Each helper's boolean picks 24-bit ids when true and
 * 16-bit ids when false, and list helpers take every whole id up to the body end, bodyStart plus
 * length. bodyStart must therefore be set before any helper runs. Fields a list type does not read
 * stay null on this path, while the no-argument constructor starts them at zero or empty.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Parses one tagged binary record: a tag byte, a length byte, then a body whose layout is picked
 * by the list type. The raw body bytes are exposed under their own JSON name.
 */
public final class RouteRecord
  implements Serializable
{
  /**
   * Read only by decode to build the parts of the constructor's exception messages.
   */
  private static final byte[] encodedBytes = { 34, -28, 48, 127, 9, 7, -78, 5, 6, -5, -12, 84, -66, -3, -6, 10, -13, 0, -6, 84, -76, -8, 70, 14, -51, -29, 11, 2, 67, -40, 4, -27, 29, -13, 2, 33, 12, -51, 37, -3, -2, -51, 0, 69, 7, -79, 9, 70, -84, -5, 9, 11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, -29, -10, -1, 15, -9, -6, -5, 9, 80, -7, 7, -73, -10, 83, -78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8 };
  /**
   * Masked to form some of decode's arguments for those messages.
   */
  private static int key = 126;
  /**
   * The first byte, widened as unsigned, must equal this value or the buffer constructor throws.
   */
  public static final Short expectedTag = Short.valueOf((short)217);

  @JsonProperty("zielhsts")
  private Long[] destinations;

  @JsonProperty("len")
  private Short length;

  @JsonProperty("listentyp")
  private Short listType;

  @JsonProperty("organisation")
  private Integer organisation;

  @JsonProperty("raumnr")
  private Long roomNumber;

  @JsonProperty("vontp")
  private Long fromPoint;

  @JsonProperty("nachtp")
  private Long nextPoint;

  @JsonProperty("viatp")
  private Long[] viaPoints;

  @JsonProperty("tps")
  private Long[] transitPoints;

  /**
   * Raw tail of the body, filled only for list types 37, 40, 41 and 44.
   */
  @JsonProperty("zielhstsraw")
  private byte[] destinationData;

  @JsonProperty("tag")
  private Short tag;
  /**
   * Buffer position just after the length byte. For example, tag and length at positions 0 and 1
   * give 2, and length 11 then puts the body end at 13.
   */
  private int bodyStart;

  /**
   * Read first by list types 17 to 32 (the pairs from 17/20), by 33/36, and by 41/44.
   */
  @JsonProperty("starthst")
  private Long startStation;

  /**
   * Sets zero or empty values, but leaves tag, startStation and destinations null.
   */
  public RouteRecord()
  {
    this.length = Short.valueOf((short)0);
    this.listType = Short.valueOf((short)0);
    this.organisation = Integer.valueOf(0);
    this.roomNumber = Long.valueOf(0L);
    this.fromPoint = Long.valueOf(0L);
    this.nextPoint = Long.valueOf(0L);
    this.viaPoints = new Long[0];
    this.transitPoints = new Long[0];
    this.destinationData = new byte[0];
  }

  public RouteRecord(ByteBuffer paramByteBuffer)
  {
    // The widening is unsigned, so the byte -39 becomes 217 and can match expectedTag.
    this.tag = ByteUtils.toUnsignedShort(paramByteBuffer.get());
    if (!this.tag.equals(expectedTag))
    {
      String str1 = decode(encodedBytes[5], '-', key & 0x13);
      String str2 = decode(encodedBytes[4], encodedBytes[17], -encodedBytes[1]);
      int i = encodedBytes[17];
      String str3 = decode(key & 0x10, i, encodedBytes[17]);
      String str4 = decode(encodedBytes[17], encodedBytes[27], key & 0x1C5);
      // The message appends a hex dump of the buffer's whole backing array, not just this record,
      // so it needs an array-backed buffer.
      throw new RuntimeException(str1 + this.tag + str2 + getClass().getName() + str3 + expectedTag + str4 + BinaryRecord.bytesToHex(paramByteBuffer.array()));
    }
    this.length = ByteUtils.toUnsignedShort(paramByteBuffer.get());
    // The position is taken before the list type, so length also counts the list-type byte and the
    // two organisation bytes. For example, type 4 with length 13 has 3 header bytes and 6 bytes
    // for room, from and next, leaving 4 bytes, which is two 16-bit via ids.
    this.bodyStart = paramByteBuffer.position();
    this.listType = ByteUtils.toUnsignedShort(paramByteBuffer.get());
    // Two bytes, widened to an unsigned int so values run from 0 to 65535.
    this.organisation = ByteUtils.toUnsignedInt(paramByteBuffer.getShort());
    // Odd list types store 3-byte ids, even ones 2-byte ids.
    switch (this.listType.shortValue())
    {
    default:
      String str1 = decode(encodedBytes[4], encodedBytes[38], encodedBytes[15]);
      String str2 = decode(key & 0xA7, encodedBytes[17], encodedBytes[28]);
      throw new RuntimeException(str1 + this.listType + str2);
    case 1:
      readRoomPointsAndVia(paramByteBuffer, true);
      return;
    case 4:
      readRoomPointsAndVia(paramByteBuffer, false);
      return;
    case 5:
      readRoomAndTransitPoints(paramByteBuffer, true);
      return;
    case 8:
      readRoomAndTransitPoints(paramByteBuffer, false);
      return;
    case 9:
      readFromNextAndVia(paramByteBuffer, true);
      return;
    case 12:
      readFromNextAndVia(paramByteBuffer, false);
      return;
    case 13:
      readTransitPoints(paramByteBuffer, true);
      return;
    case 16:
      readTransitPoints(paramByteBuffer, false);
      return;
    case 17:
      readStartAndRoomPoints(paramByteBuffer, true);
      return;
    case 20:
      readStartAndRoomPoints(paramByteBuffer, false);
      return;
    case 21:
      readStartAndRoomTps(paramByteBuffer, true);
      return;
    case 24:
      readStartAndRoomTps(paramByteBuffer, false);
      return;
    case 25:
      readStartFromAndVia(paramByteBuffer, true);
      return;
    case 28:
      readStartFromAndVia(paramByteBuffer, false);
      return;
    case 29:
      readStartAndTransitPoints(paramByteBuffer, true);
      return;
    case 32:
      readStartAndTransitPoints(paramByteBuffer, false);
      return;
    case 33:
      readDestinations(paramByteBuffer, true);
      return;
    case 36:
      readDestinations(paramByteBuffer, false);
      return;
    case 37:
      readRemaining(paramByteBuffer);
      return;
    case 40:
      readRemaining(paramByteBuffer);
      return;
    case 41:
      // Type 41 reads a 24-bit start station and then keeps the rest of the body raw.
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
      readRemaining(paramByteBuffer);
      return;
    case 44:
    }
    // Reached only by case 44: a 16-bit start station, then the raw tail.
    this.startStation = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    readRemaining(paramByteBuffer);
  }

  // Copies the rest of the record body as raw bytes.
  private void readRemaining(ByteBuffer paramByteBuffer)
  {
    // Bytes left in the body. If the position is already past the body end, the value is negative
    // and destinationData keeps its earlier value, which is null on the buffer path. get(byte[])
    // throws BufferUnderflowException if the buffer holds fewer bytes than length claims.
    int i = this.bodyStart + this.length.shortValue() - paramByteBuffer.position();
    if (i >= 0)
    {
      this.destinationData = new byte[i];
      paramByteBuffer.get(this.destinationData);
    }
  }

  /**
   * Reads startStation and then a destination list that runs to the body end.
   */
  private void readDestinations(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    // Integer division drops a partial id. For example, 7 bytes left with 3-byte ids gives 2 ids
    // and leaves 1 byte unread, and -2 / 3 gives 0, so a slightly overrun body yields an empty
    // array rather than skipping the block.
    int i = (this.bodyStart + this.length.shortValue() - paramByteBuffer.position()) / (paramBoolean ? 3 : 2);
    if (i >= 0)
    {
      this.destinations = new Long[i];
      for (int j = 0; j < i; j++)
        if (paramBoolean)
        {
          Long[] arrayOfLong1 = this.destinations;
          arrayOfLong1[j] = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
        }
        else
        {
          Long[] arrayOfLong2 = this.destinations;
          arrayOfLong2[j] = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
        }
    }
  }

  /**
   * Reads startStation at the width the flag picks, then uses the same layout as list types 13/16.
   */
  private void readStartAndTransitPoints(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    readTransitPoints(paramByteBuffer, paramBoolean);
  }

  /**
   * Reads startStation, then uses the layout of list types 9/12.
   */
  private void readStartFromAndVia(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    readFromNextAndVia(paramByteBuffer, paramBoolean);
  }

  /**
   * Reads startStation, then uses the layout of list types 5/8.
   */
  private void readStartAndRoomTps(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    readRoomAndTransitPoints(paramByteBuffer, paramBoolean);
  }

  /**
   * Reads startStation, then uses the layout of list types 1/4.
   */
  private void readStartAndRoomPoints(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.startStation = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    readRoomPointsAndVia(paramByteBuffer, paramBoolean);
  }

  private void readTransitPoints(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    // The count covers the remaining body. It is also called after a start station has been read,
    // since it measures from the current position.
    int i = (this.bodyStart + this.length.shortValue() - paramByteBuffer.position()) / (paramBoolean ? 3 : 2);
    if (i >= 0)
    {
      this.transitPoints = new Long[i];
      for (int j = 0; j < i; j++)
        if (paramBoolean)
        {
          Long[] arrayOfLong1 = this.transitPoints;
          arrayOfLong1[j] = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
        }
        else
        {
          Long[] arrayOfLong2 = this.transitPoints;
          arrayOfLong2[j] = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
        }
    }
  }

  /**
   * Reads fromPoint and nextPoint in that order, then via ids up to the body end.
   */
  private void readFromNextAndVia(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.fromPoint = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.fromPoint = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    if (paramBoolean)
      this.nextPoint = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.nextPoint = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    int k = (this.bodyStart + this.length.shortValue() - paramByteBuffer.position()) / (paramBoolean ? 3 : 2);
    if (k >= 0)
    {
      this.viaPoints = new Long[k];
      for (int m = 0; m < k; m++)
        if (paramBoolean)
        {
          Long[] arrayOfLong1 = this.viaPoints;
          arrayOfLong1[m] = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
        }
        else
        {
          Long[] arrayOfLong2 = this.viaPoints;
          arrayOfLong2[m] = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
        }
    }
  }

  /**
   * Reads roomNumber, then transit ids up to the body end.
   */
  private void readRoomAndTransitPoints(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.roomNumber = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.roomNumber = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    int i = (this.bodyStart + this.length.shortValue() - paramByteBuffer.position()) / (paramBoolean ? 3 : 2);
    if (i >= 0)
    {
      this.transitPoints = new Long[i];
      for (int j = 0; j < i; j++)
        if (paramBoolean)
        {
          Long[] arrayOfLong1 = this.transitPoints;
          arrayOfLong1[j] = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
        }
        else
        {
          Long[] arrayOfLong2 = this.transitPoints;
          arrayOfLong2[j] = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
        }
    }
  }

  /**
   * Reads roomNumber, fromPoint and nextPoint, then via ids. With 24-bit ids these fixed fields
   * take 9 bytes.
   */
  private void readRoomPointsAndVia(ByteBuffer paramByteBuffer, boolean paramBoolean)
  {
    if (paramBoolean)
      this.roomNumber = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.roomNumber = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    if (paramBoolean)
      this.fromPoint = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.fromPoint = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    if (paramBoolean)
      this.nextPoint = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
    else
      this.nextPoint = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
    int k = (this.bodyStart + this.length.shortValue() - paramByteBuffer.position()) / (paramBoolean ? 3 : 2);
    if (k >= 0)
    {
      this.viaPoints = new Long[k];
      for (int m = 0; m < k; m++)
        if (paramBoolean)
        {
          Long[] arrayOfLong1 = this.viaPoints;
          arrayOfLong1[m] = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(paramByteBuffer));
        }
        else
        {
          Long[] arrayOfLong2 = this.viaPoints;
          arrayOfLong2[m] = ByteUtils.toUnsignedLong(ByteUtils.toUnsignedInt(paramByteBuffer.getShort()));
        }
    }
  }

  // Rebuilds an obfuscated string from the encoded byte table.
  private static String decode(int paramInt1, int paramInt2, int paramInt3)
  {
    // The result has paramInt1 + 2 chars. The first char is paramInt2 + 39, and each next char is
    // the previous one minus the following table byte, starting at index 72 - paramInt3. The
    // String(byte[], 0) constructor maps each byte to one char with high byte 0.
    int i = 71 - paramInt3;
    int j = 0;
    int k = paramInt1 + 2;
    int m = paramInt2 + 39;
    byte[] arrayOfByte1 = encodedBytes;
    byte[] arrayOfByte2 = new byte[k];
    while (true)
    {
      arrayOfByte2[j++] = (byte)m;
      if (j == k)
        return new String(arrayOfByte2, 0).intern();
      i++;
      m += -arrayOfByte1[i];
    }
  }
}
