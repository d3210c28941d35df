/*
 * Parses a fixed binary header from a ByteBuffer, in this order: a marker byte, a version byte, a
 * kind byte, a short length, and a value whose width depends on kind. Every read advances the
 * buffer. The buffer must therefore sit at the header start, and on return it sits just past the
 * value. A wrong marker or an unsupported kind throws a RuntimeException whose message decode
 * builds from codeTable.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class BinaryHeader implements Serializable
{

    private byte kind;
    private Integer value;

    private byte unnamed_marker;

    private byte unnamed_version;

    private Short length;

    public BinaryHeader(ByteBuffer buffer) 
    {
        //Magic number
        unnamed_marker = buffer.get();
        // buffer.get() returns a signed byte, so the marker is compared against a negative
        // literal; the version is only read once this check passes.
        if (unnamed_marker != -36)
        {
            int code = codeTable[20] - 1;
            throw new RuntimeException(decode(code, code, code).intern());
        }
        unnamed_version = buffer.get();

        kind = buffer.get();

        length = buffer.getShort();

        // The literal 05 is octal but equals 5. Kinds 5 and 13 take a 3-byte value and kind 16
        // takes a 2-byte one, so the header's total size depends on kind.
        switch (kind) {
            case 05:
                value = BufferReader.readInt24(buffer);
                break;
            case 13:
                value = BufferReader.readInt24(buffer);
                break;
            case 16:
                value = BufferReader.toUnsignedInt(buffer.getShort());
                break;
            default:
                int code = codeTable[20] - 1;
                throw new RuntimeException(decode(code, code, code).intern());
        }
    }

    /**
     * Fills size*4 + 50 bytes: the first is 68 - mut*3 and each next adds codeTable[pos++],
     * starting at pos 4 - off*3. With all arguments 0 this gives 50 bytes reading indexes 4
     * through 52, which is the table's last entry.
     */
    private static String decode(int size, int off, int mut) 
    {
        byte[] chars = new byte[size * 4 + 50];
        short[] bytes = codeTable;
        int idx = 0;
        int pos = 4 - off * 3;
        int val = 68 - mut * 3;
        while (true) {
            chars[idx++] = (byte) val;
            if (idx == chars.length) break;
            val += bytes[pos++];
        }
        return new String(chars, 0);
    }

    private static final short[] codeTable = new short[] {65, 39, 113, -74,
        37, -4, 14, -14, 13, -82, 53, -12, -6, -22, 21, 31, 17, -15, 12, -11,
        1, -69, 87, -14, 9, -14, -68, 68, 1, 13, 8, -21, 4, 11, -84, 78, -5,
        -6, 5, 12, -84, 85, -7, 6, -15, 13, 1, 1, 136, -136, 6, -6, -70,};

}
