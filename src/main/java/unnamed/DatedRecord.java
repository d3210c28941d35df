/*
 * Reads a record of a name, a start date, an end date and a code from a buffer, with the layout
 * chosen by the format number. The name comes from the class's own table for format 3 and from the
 * buffer otherwise. Each layout also skips a fixed run of bytes.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Date;

public final class DatedRecord implements Serializable {

    public Date startDate;
    public Date endDate;
    public String code;
    public String name;

    private final static byte[] data = {
        (byte) 0, (byte) 128, (byte) 99, (byte) 152, (byte) 206, (byte)  0, (byte)  0,
        (byte) 0, (byte)   0, (byte)  0, (byte)   0, (byte)   0, (byte)  0, (byte)  0,
        (byte) 0
        };

    public DatedRecord(final ByteBuffer buf, final Short format) {
        final byte[] bytes;
        // Comparing the Short to an int unboxes it, so a null format throws NullPointerException.
        if (format == 3) {
            bytes = new byte[2];
            final byte b = data[0];
            name = decode(b, b, b).intern();
            startDate = DateParser.parseDate(BufferReader.readCharsetString(buf, 8));
            endDate = DateParser.parseDate(BufferReader.readCharsetString(buf, 8));
            code = BufferReader.readCharsetString(buf, 8);
            // Reads and discards two trailing bytes, only to move the buffer past them.
            buf.get(bytes);
        } else {
            name = BufferReader.readCharsetString(buf, 11);
            bytes = new byte[11];
            // Skips the 11 bytes that follow the name.
            buf.get(bytes);
            startDate = DateParser.parseDate(BufferReader.readCharsetString(buf, 8));
            endDate = DateParser.parseDate(BufferReader.readCharsetString(buf, 8));
            code = BufferReader.readCharsetString(buf, 8);
        }
    }
    // decodes a string from the data table
    private static String decode(final int offsetKey, final int lengthKey, final int valueKey) {
        final byte[] source;
        final int length;
        source = data;
        // Length grows by four per lengthKey, and the loop reads length minus one entries from
        // start onward, so start plus length minus 2 must stay below 15, the table size.
        length = 11 + 4 * lengthKey;
        int value = 48 - valueKey * 3;
        int index = 0;
        final int start = 5 + offsetKey * 3;
        final int last = length - 1;
        final byte[] out;
        out = new byte[length];
        do {
            out[index] = (byte) value;
            final int next = index + 1;
            if (index == last) return new String(out, 0);
            // Each next byte is the previous one minus the next table entry.
            value = value + (-1 * source[start + index]);
            index = next;
        } while (true);
    }
}
