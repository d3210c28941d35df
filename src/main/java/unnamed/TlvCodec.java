package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads and writes the length fields and tags of TLV-encoded records.
 */
public class TlvCodec {
    private static final short[] ENCODED = {5, -88, 120, -67,
            26, -15, -80, 33,
            141, -129, -18, -13,
            -80, 57, -14, 6,
            -23, -81, 55, -8,
            -7, -84, 57, -10,
            2, -93, 41, -19,
            -1, -52, 19, 25,
            -22, -6, -15, 2,
            -8, -18, -18, -82,
            67, -4, -14, -93,
            62, -7, -88, 23,
            24, 2, -24, -7,
            -17, -6, -83, 5,
            -13, -11, -3, -12,
            -11, -13, -9, -32,
            65, -14, -15, -9,
            -13, -2, -77, -23,
            73, -30, 8, -12,
            102, -140, -6, -7,
            -14, -17, -6, -14,
            -80, 33, 141, -129,
            -18, -13, -80, 62,
            -1, -10, -95, 54,
            -10, -8, 2, -93,
            -57, -16, -14, 12,
            -41, -8, -6, -18,
            -17};
    private static int keyOffset = 150;

    /**
     * Reads the next length field from the given ByteBuffer.
     * <p/>
     * A leading 0x81 is followed by a one byte length, a leading 0x82 by a two byte length;
     * any other byte is the length itself.
     *
     * @param buffer
     * @return the unsigned length
     */
    public static Integer readLengthField(ByteBuffer buffer) {
        // Consumes one, two or three bytes from the buffer. An underflow exception is thrown if
        // those bytes are missing.
        byte first = buffer.get();
        if (first == (byte) 0x81) {
            byte b = buffer.get();
            // Converts the signed byte to unsigned: 0xC8 (-56) becomes 200.
            return Integer.valueOf(b < 0 ? b + 256 : (int) b);
        } else if (first == (byte) 0x82) {
            short s = buffer.getShort();
            // Converts the signed short to unsigned: 0xFFFE (-2) becomes 65534.
            return Integer.valueOf(s < 0 ? 0x10000 + s : (int) s);
        }

        return Integer.valueOf(ByteUtils.toUnsignedShort(first));
    }

    /**
     * Creates a hex string for the given length field.
     *
     * @param length
     * @return a String containing the given length in hex
     */
    public static String encodeLengthField(Integer length) {
        // Only lengths from 0 to 0xFFFF can be encoded; anything else throws and the message
        // includes the value.
        if ((length.intValue() < 0) || (length.intValue() > 0xffff)) {
            throw new IllegalArgumentException(decodeString(ENCODED[15], 104, -ENCODED[94]).intern() + length);
        }
        StringBuilder buffer = new StringBuilder();
        // Values up to 0x7F are written as a single byte, 0x80 to 0xFF get a one-byte prefix plus
        // 2 hex digits, and larger values get a prefix plus 4 hex digits. For example, 300 is
        // written as the prefix followed by "012C".
        if (length.intValue() > 0x7f) {
            if (length.intValue() > 0xff) {
                int key = ENCODED[28] + 1;
                buffer.append(decodeString(key, key, key).intern());
                buffer.append(BinaryRecord.toHexPadded(length.intValue(), 4));
            } else {
                int key = ENCODED[28] + 1;
                int key2 = -ENCODED[28];
                buffer.append(decodeString(key, key2, key2 - 1).intern());
                buffer.append(BinaryRecord.toHexPadded(length.intValue(), 2));
            }
        } else {
            buffer.append(BinaryRecord.toHexPadded(length.intValue(), 2));
        }
        return buffer.toString();
    }

    /**
     * Returns the hex TLV tag for the given tag number.
     *
     * @param record
     * @return
     */
    public static String generateVDVTag(int record) {

        return BinaryRecord.toUnsignedHex(record);
    }

    public static String stripLeadingTag(String tag) {
        return tag.replaceFirst(decodeString(ENCODED[30], ENCODED[74], ENCODED[15]).intern(), "");
    }


    /**
     * Allocates a ByteBuffer of length 0xFFFF
     *
     * @return
     */
    public static synchronized ByteBuffer allocateBuffer() {
        // Each call allocates a new 65535-byte heap buffer.
        return ByteBuffer.allocate(0xFFFF);
    }

    /**
     * Writes a formatted TLV entry to the given buffer.
     *
     * @param buffer
     * @param object
     * @param payload
     */
    public static void writeTLV(ByteBuffer buffer, int object, ByteBuffer payload) {
        ((Buffer) payload).flip(); // limit=pos;pos=0
        String type = TlvCodec.generateVDVTag(object);
        String lenString = TlvCodec.encodeLengthField(Integer.valueOf(payload.limit()));
        buffer.put(BinaryRecord.hexToBytes((CharSequence) type));
        buffer.put(BinaryRecord.hexToBytes((CharSequence) lenString));
        // Writes the tag, then the length, then the value, and advances both buffers. The target
        // needs room for all three.
        buffer.put(payload);
    }

    // Decodes an obfuscated string from ENCODED.
    private static String decodeString(int i, int i2, int i3) {
        short[] sArr = ENCODED;
        int pos = 0;
        int index = 108 - i2;
        int length = i3 + 2;
        int value = i * 2 + 56;
        byte[] bArr = new byte[length];
        if (sArr == null) {
            value = value + index++ + 11;
        }
        while (true) {
            bArr[pos] = (byte) value;
            if (pos == length - 1)
                return new String(bArr, 0);
            pos++;
            short s = sArr[index];
            index++;
            value = value + s + 11;
        }
    }
}
