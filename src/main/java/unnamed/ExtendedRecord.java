/*
 * Parses a fixed-order binary record from a ByteBuffer. It checks a leading marker byte against
 * EXPECTED_MAGIC and a version byte against 0x1d. It then hands the same buffer, in turn, to
 * ProtocolHeader, PacketHeader and VersionedHeader, and each one continues from where the previous
 * one stopped. A failed check raises DataFormatException, with a message that decodeString builds
 * from the delta table.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ExtendedRecord {

    private static final short[] stringTable = {
26, -120, -39, -103, 148, -122, -11, -6, -73, 64, -3, 9, -86, 32, 25, 15, -19, 5, 1, -3, -6, -1, -14, 5, -3, -7, -86, 64, -3, 10, -87, 50, 11, 9, 4, -25, 0, -10, 1, 2, -9, 6, -50, 32, 1, 2, -6, -21, 2, -6, 10, -87, 81, -11, -11, 145, -148, 4, -15, -6, -74, 9, 2, -75, 66, 146, -142, -86, 50, 11, 9, 4, -25, 0, -10, 1, 2, -9, 6, -50, 32, 1, 2, -6, -21, 2, -75, 74, -9, -10, 1, 8, -88, 71, 0, -1, -4, -17, 2, 5, -87
    };

    private static Short EXPECTED_MAGIC = new Short((short) 236);

    @SuppressWarnings("unused")
    private int version = 0;

    @SuppressWarnings("unused")
    private ProtocolHeader sessionRecord;
    public PacketHeader addressRecord;
    @SuppressWarnings("unused")
    private VersionedHeader payloadRecord;

    /**
     * The three header reads share the buffer position, so their order matters: swapping two of
     * them would make each parse the other's bytes.
     */
    public ExtendedRecord(ByteBuffer buffer) throws DataFormatException {
        Short magic = ByteUtils.toUnsignedShort(buffer.get());
        if (!EXPECTED_MAGIC.equals(magic))
            throw new DataFormatException(decodeString(stringTable[18], stringTable[18], stringTable[18]).intern());

        // The version byte is read as a signed byte, so only values 0 to 127 can ever equal the
        // check below.
        version = buffer.get();

        if (version != 0x1d)
            throw new DataFormatException(decodeString(stringTable[36], stringTable[36], stringTable[36]).intern());

        sessionRecord = new ProtocolHeader(buffer);
        addressRecord = new PacketHeader(buffer);
        payloadRecord = new VersionedHeader(buffer);
    }

    /**
     * Builds 58 - lengthKey*17 bytes. The first byte is firstKey*8+76, and each later byte adds 4
     * plus stringTable[offset], with offset starting at offsetKey*57+4. The loop breaks right
     * after the last byte, so it reads length-1 table entries, and String(bytes, 0) turns each
     * byte into a char with a zero high byte.
     */
    private static String decodeString(int lengthKey, int offsetKey, int firstKey) {
        int offset = offsetKey * 57 + 4;

        int c = firstKey * 8 + 72 + 4;
        byte[] bytes = new byte[58 - lengthKey * 17];

        for (int i = 0; ; ) {
            bytes[i] = (byte) c;

            if (i++ == (-1 + bytes.length))
                break;
            c += 4 + (stringTable[offset]);
            offset++;
        }

        return new String(bytes, 0);
    }
}
