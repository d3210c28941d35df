/*
 * Validates and reads a ten-byte header. It expects a marker byte equal to 128 and a version byte
 * of 8, then two unsigned 16-bit fields, the second kept as buildNumber and required to be at
 * least 4359, then an unsigned 32-bit checksum. Each failed check throws DataFormatException
 * before the later bytes are consumed, which leaves the buffer partway through the header.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ProtocolHeader2 {

    private static final short[] shortTable = {
            15, -63, 21, -46, 148, -122, -11, -6, -73, 64, -3, 9, -86, 32, 25, 15, -19, 5, 1,
            -3, -6, -1, -14, 5, -3, -7, -86, 50, 11, 9, -3, -14, 2, -5, 1, -50, 32, 1, 2, -6, -21, 2, -75, 81, -11, -11,
            145, -148, 4, -15, -6, -74, 9, 2, -75, 66, 146, -142, -86, 50, 11, 9, -3, -14, 2, -5, 1, -50, 32, 1, 2, -6,
            -21, 2, -75, 74, -9, -10, 1, 8, -88, 71, 0, -1, -4, -17, 2, 5, -87, 23, 7, 3, -20, 1, -7, -73, 42, 35, -5,
            2, -25, 9, -9, -12, -5, 1, 8, -12, 2, -74, 34, 25, -15, 17, -21, -7, -1, -2, -14, 15, -15, 2, -5, 1, -1,
            -21, 9, -3, -14, 2, -5, -82, 66, 146, -142, -86, 47, 12, 1, 0, 140, -141, -4, -18, 3, 6, -21, 9, 4, -25, 0,
            -10, 1, 2, -9, 6, -86
    };

    private static Short EXPECTED_VERSION = new Short((short) 128);

    private int version; // byte

    @SuppressWarnings("unused")
    private Integer recordLength;
    public Integer buildNumber;

    @SuppressWarnings("unused")
    private Long checksum;

    public ProtocolHeader2(ByteBuffer buffer) throws DataFormatException {
        Short v = ByteUtils.toUnsignedShort(buffer.get());
        if (!EXPECTED_VERSION.equals(v))
            throw new DataFormatException(decodeString(shortTable[90], shortTable[82], shortTable[82] | 0x25).intern());

        // Read as a signed byte into an int, matching the plain int comparison below.
        version = buffer.get();

        if (version != 8)
            throw new DataFormatException(decodeString(shortTable[91], shortTable[28], 85).intern()); // Allowed versions: 8

        recordLength = ByteUtils.toUnsignedInt(buffer.getShort());

        // Multi-byte reads follow the buffer's byte order, which is big-endian unless the caller
        // changed it.
        buildNumber = ByteUtils.toUnsignedInt(buffer.getShort());

        // For example, a build of 4358 is rejected and 4359 passes.
        if (buildNumber < 4359)
        {
            throw new DataFormatException(decodeString(shortTable[82], shortTable[82] | 31, shortTable[82]).intern());
        }

        checksum = ByteUtils.toUnsignedLong(buffer.getInt());
    }

    /**
     * Produces lengthKey + 38 bytes. The first is firstKey*2+70, and each later byte adds 4 plus
     * shortTable[++offset], so because of the pre-increment the deltas are read from one past 88 -
     * offsetKey.
     */
    private static String decodeString(int firstKey, int lengthKey, int offsetKey) {
        int offset = 88 - offsetKey;
        byte [] bytes = new byte[lengthKey + 38];

        int c = firstKey * 2 + 66 + 4;
        for (int i = 0; ; ) {
            bytes[i] = (byte) c;

            if (i++ == (-1 + (lengthKey + 38)))
                break;

            c += 4 + (shortTable[++offset]);
        }

        return new String(bytes, 0);
    }
}
