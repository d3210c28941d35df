/*
 * Parses one license packet in a fixed order: a tag byte that must be 158, a TlvCodec length and
 * that many body bytes, a BinaryChunk, then a two-byte kind that picks the rest. Kind 24352 sets
 * variant 1 and reads detail; kind 32545 sets variant 2 and reads section, then subsection. The
 * other variant's fields stay null, and any other kind throws.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class LicensePacket {

    private Short      tag;
    private Integer    size;
    public byte[]      body;
    public BinaryChunk header;
    private int        kind;
    public int         variant;
    public BinaryRecordReader     section;
    public BinaryBlock        subsection;
    public LengthPrefixedBytes        detail;

    public LicensePacket(ByteBuffer buffer) {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        // tag is a Short, so the comparison unboxes it and checks the numeric value against 158.
        if (tag != 158) {
            throw new RuntimeException(
                    new StringBuilder(decodeString(encodedBytes[27], encodedBytes[27] | 0x19, encodedBytes[52])).append(tag)
                            .append(decodeString(45, mask & 0x2b, encodedBytes[43])).append(getClass().getName())
                            .append(decodeString(45, encodedBytes[82], encodedBytes[82]))
                            .append(158)
                            .append(decodeString(43, 35, encodedBytes[27])).toString());
        }
        size = TlvCodec.readLengthField(buffer);
        // A length beyond the remaining bytes fails here before the body array is allocated.
        if (size.intValue() > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        body = new byte[size.intValue()];
        buffer.get(body);
        header = new BinaryChunk(buffer);
        // getShort reads two bytes in the buffer's current byte order; ByteUtils.toUnsignedInt
        // turns them into the kind value.
        kind = ByteUtils.toUnsignedInt(buffer.getShort());
        switch (kind) {
            case 24352:
                variant = 1;
                detail = new LengthPrefixedBytes(buffer);
                break;

            case 32545:
                variant = 2;
                section = new BinaryRecordReader(buffer, false);
                subsection = new BinaryBlock(buffer);
                break;

            default:
                throw new RuntimeException(decodeString(encodedBytes[13], encodedBytes[27], encodedBytes[27] | 0x3e));
        }
    }

    // Rebuilds an interned string from the encoded byte table
    private static String decodeString(int j, int k, int m) {
        // Produces m + 1 bytes starting from 84 - j, each next one adding encodedBytes[++r] + 1,
        // with r starting at 38 - k.
        byte[] encoded = encodedBytes;
        int i = 0;
        int r = 38 - k;
        int s = 84 - j;
        int t = m + 1;
        byte[] buf = new byte[t];
        int u = buf.length - 1;
        while (true) {
            buf[i] = (byte) s;
            if (i++ == u) {
                break;
            }
            s += encoded[++r] + 1;
        }
        return new String(buf, 0).intern();
    }

    private static final byte[] encodedBytes = { 2, -55, -69, 119, -8, 78, -10,
            -71, 83, 4, -10, -12, -70, 6, 19, -4, -70, 83, -20, 5, -72, 6, -8,
            72, 9, -84, 77, 0, 4, -85, 66, 11, 2, -1, -14, -3, 16, -85, 7, 32,
            -80, 85, -22, 10, -4, -6, -69, 83, -20, 5, -72, 69, 8, 2, -83, 66,
            1, 12, 1, -12, -4, 2, -7, -3, 18, -16, -70, 81, -14, 0, -2, 12,
            -14, 8, -12, 1, -70, 72, 4, -79, 53, -19, 17, -42, 29, -11, -21,
            20, 30, 16, -16, 11, -12, 0, -70, 69, 8, 5, -8, -11, -68 };
    /**
     * Only used, masked with 0x2b, as a decodeString argument when building the bad-tag message.
     */
    private static int         mask           = 247;
}
