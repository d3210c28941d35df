/*
 * Holds one type/length/data record. The no-argument constructor gives an empty record of
 * TYPE_PRIMARY. The ByteBuffer constructor reads a type byte that must be 222 or 221, then a
 * one-byte length and that many data bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class RecordHeader2 {

    public RecordHeader2() {
        type = TYPE_PRIMARY;
        length = (short) 0;
        data = new byte[0];
    }

    public RecordHeader2(ByteBuffer bytebuffer) {

        type = ByteUtils.toUnsignedShort(bytebuffer.get());
        // On a bad type the message includes the backing array of the whole buffer in hex, not
        // just the unread part.
        if (!type.equals(TYPE_PRIMARY) && !type.equals(TYPE_SECONDARY))
            throw new RuntimeException((new StringBuilder(decodeString(-encodedBytes[4], 45, encodedBytes[39]).intern())).append(type)
                    .append(decodeString(encodedBytes[14], encodedBytes[34], 18).intern()).append(getClass().getName()).append(decodeString(encodedBytes[34], encodedBytes[34], encodedBytes[34]).intern())
                    .append(TYPE_PRIMARY).append(decodeString(encodedBytes[37] - 1, -encodedBytes[36], -encodedBytes[19]).intern()).append(BinaryRecord.bytesToHex(bytebuffer.array())).toString());
        length = ByteUtils.toUnsignedShort(bytebuffer.get());
        // Too few remaining bytes make get throw BufferUnderflowException.
        data = new byte[length.shortValue()];
        bytebuffer.get(data);
    }

    // Rebuilds a string from the encoded byte table
    private static String decodeString(int j, int k, int l) {
        // Builds 18 - j bytes starting at 39 + k; each next byte adds encodedBytes[n], with n
        // counting up from 23 - l.
        int i = 0;
        int m = 39 + k;
        int n = 23 - l;
        int s = 18 - j;
        byte[] buf = new byte[s];
        byte[] encoded = encodedBytes;
        int t = buf.length - 1;
        while (true) {
            buf[i] = (byte) m;
            if (i++ == t) {
                break;
            }
            m += encoded[n];
            n += 1;
        }
        return new String(buf, 0);
    }

    private static final byte[] encodedBytes = { 47, -108, -6, -87, -9, -7, 79,
            -9, -70, 84, 5, -9, -11, -69, 7, 20, -3, -69, 84, -19, 6, -71, 7,
            -7, 73, 10, -83, 78, 1, 5, -84, 67, 12, 3, 0, -13, -2, 17, -84, 8 };
    public static final Short TYPE_PRIMARY = (short) 222;
    public static final Short TYPE_SECONDARY = (short) 221;
    private Short             type;
    private Short             length;
    private byte[]            data;
}
