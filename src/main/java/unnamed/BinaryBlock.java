/*
 * Parses one tagged block from a ByteBuffer: a tag byte that must equal 66, a length byte, then
 * that many payload bytes, leaving the buffer positioned after them. Error messages are built at
 * runtime by decryptString from the static encodedBytes table.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A tagged binary data block.
 * <p>
 * The block consists of a tag identifying the data, the length of the data and the data itself.
 */
public final class BinaryBlock {

    private Short kind;
    private Short length;
    /**
     * Holds exactly length bytes copied from the buffer; filled only by the constructor.
     */
    public byte[] payload;

    private static final byte[] encodedBytes = {
            124, 46, -64, -108, -6, 80, -8, -69, 85, 6, -8, -10, -68, 8, 52, -14, 1, 0, 14, -28, 26,
            -9, 2, 14, -11, 7, 4, 9, -49, 52, -20, 3, 12, 5, -10, 7, 0, -77, 88, -14, -2, 10,
            -77, 85, -1, 8, -15, 6, -6, -70, 85, -4, -78, 66, 3, 1, 3, 15, 1, -82, 70, 20,
            -7, -10, -1, 18, -14, 0, -67, 36, 35, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68, 34,
            53, 0, -11, 8, 4, -8, 12, 6, -88, 51, 20, 2, 0, 14, -12, 10, -10, 3, -68, 53, -18, 7,
            -38, 9, 28, -1, 18, -40, 4, -11, 88, -14, 2, -5, 6, -71, 84, -10, 8, 7, -8, -7,
            -67, 67, 4, -68, 66, 16, 1, -10, 10, -9, 2, 0, -67, 85, -4, -78, 85, -11, -2, -68, 42,
            11, -3, -46, 36, 35, 14, 3, -10, -2, 4, -5, -1, 20, -14, -68, 74, 6, -77, 85, -11,
            -2, -68, 74, 6, -4, 12, -3, -14, 18, -16, 13, 7, -82, 84, 2, -18, 18, 3, -10, 6,
            -6, 17, -13, 12, -11, -71, 53, 14, 7, -70, 21, -1, -17, 45, 26, 10, -6, 14, -11, -71,
            17, 9, -23, 71, 10, -2, 1, 4, 9, -17, 0, -67, 67, 24, -88, 25, -23, 35, 56, -4,
            -14, -68, 36, -1, 18, 21, -2, -68, 85, -18, 7, -70, 8, -6, 74, 11, -82, 79, 2, 6,
            -83, 68, 13, 4, 1, -12, -1, 18, -83, 9};

    /**
     * Returns an interned string of last + 1 chars: the first byte is 84 - keyBase and each next
     * byte adds encodedBytes[k] - 1, with k starting at offset + 5 because it is incremented
     * before each read. String(byte[], 0) turns each byte into a char whose high byte is zero.
     */
    private static String decryptString(int offset, int keyBase, int last) {
        int k = offset + 4;
        int size = last + 1;
        byte[] cle = new byte[size];
        int key = 84 - keyBase;
        int i = 0;
        int end = size - 1;
        while (true) {
            k++;
            cle[i] = (byte) key;
            if (i++ == end) {
                return new String(cle, 0).intern();
            }
            key = encodedBytes[k] + key - 1;
        }
    }


    public BinaryBlock(final ByteBuffer buffer) {
        try {
            // Only this read is wrapped; an underflow while reading the length or the payload
            // escapes as a plain BufferUnderflowException.
            kind = ByteUtils.toUnsignedShort(buffer.get());
        } catch (BufferUnderflowException e) {
            throw new RuntimeException(decryptString(encodedBytes[27], encodedBytes[65], 216), e);
        }

        // kind unboxes here, so this is a numeric test; the message joins the tag actually read,
        // the class name and the expected 66.
        if (kind != 66) throw new RuntimeException(
                new StringBuilder(decryptString(225, encodedBytes[17], encodedBytes[13]))
                        .append(kind).append(decryptString(encodedBytes[44], encodedBytes[198], encodedBytes[41]))
                        .append(getClass().getName()).append(decryptString(233, encodedBytes[198], encodedBytes[186]))
                        .append(66).append(decryptString(encodedBytes[44], encodedBytes[44] & 0x2b, encodedBytes[17]))
                        .toString());

        length = ByteUtils.toUnsignedShort(buffer.get());
        payload = new byte[length];
        // If fewer than length bytes remain, this bulk get throws BufferUnderflowException and
        // transfers none.
        buffer.get(payload);
    }
}
