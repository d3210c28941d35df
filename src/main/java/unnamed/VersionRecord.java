/*
 * Reads a length-prefixed text from a buffer and takes major and minor numbers from fixed
 * character positions. It then picks one of three decoded labels according to which decoded
 * substrings the text contains.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class VersionRecord implements Serializable {

    private Integer length;
    public Short major;
    public Short minor;
    private String text;
    public String label;

    private final static byte[] table = {
        (byte)  14, (byte) 183, (byte) 98, (byte) 243, (byte) 244, (byte)   2,
        (byte) 248, (byte) 247, (byte)  5, (byte) 251, (byte)  13, (byte) 249,
        (byte) 251, (byte)  10, (byte)  1, (byte) 247, (byte) 252, (byte) 251
        };

    private static int offset;
    static {
        // Read only as a decode argument; 24 | 0x22 is 58.
        offset = 24;
    }

    // reads a length-prefixed version text and derives a label from its contents
    public VersionRecord(final ByteBuffer buf) {
        length = BufferReader.readIntText(buf);
        // length is the char count passed to readCharsetString; surrounding whitespace is trimmed
        // before parsing.
        text = BufferReader.readCharsetString(buf, length).trim();
        // The trimmed text needs single digits at index 0 and 2, e.g. "1.2" gives major 1 and
        // minor 2. A shorter text throws StringIndexOutOfBoundsException and a non-digit throws
        // NumberFormatException.
        major = Short.parseShort(text.substring(0, 1));
        minor = Short.parseShort(text.substring(2, 3));
        final int base = table[14] - 1;
        // The first pair of substrings is tested first, so a text matching both pairs gets the
        // label set at the end.
        if (! text.contains(decode(base, base | 0x34, 1 + table[5])) && ! text.contains(decode(table[10], offset | 0x22, 1 + table[5]))) {
            final int shift = table[5];
            final int mixed = shift | 0x35;
            if (! text.contains(decode(shift, mixed, mixed & 0xb)) && ! text.contains(decode(table[14], 52, 1 + table[5]))) {
                // Neither pair matched, so the third label applies.
                label = decode(- table[4], base, base);
                return;
            }
            final int key = - table[6];
            label = decode(key, key | 0x21, table[14]);
            return;
        }
        label = decode(table[8], 41, table[14]);
    }
    // decodes a string from the table
    private static String decode(final int offsetKey, final int valueKey, final int lengthKey) {
        final byte[] source;
        int index = -1;
        final int length = 5 - lengthKey;
        // Index starts at -1 and position at 16 - offsetKey, and both move before use, so the
        // first write is out[0] and the first entry read is table[17 - offsetKey].
        int value = 107 - valueKey;
        int position = 16 - offsetKey;
        source = table;
        final byte[] out;
        out = new byte[length];
        final int last;
        last = length - 1;
        do {
            position = position + 1;
            index = index + 1;
            out[index] = (byte) value;
            if (index == last) return new String(out, 0).intern();
            // Each next byte is the previous minus the entry minus 4; e.g. from 100 with entry 2
            // the next is 94.
            value = value + (-1 * source[position]) - 4;
        } while (true);
    }
}
