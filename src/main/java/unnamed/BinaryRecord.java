/*
 * Parses one fixed-layout binary record from a ByteBuffer and also offers static helpers that turn
 * ints, bytes and strings into hex text and hex text back into bytes. The constructor reads its
 * fields in a fixed order from the buffer's current position and leaves the position just past the
 * last header it read. The hex helpers never touch the record's fields: toHexPadded repeats
 * toUnsignedHex's unsigned conversion and then calls padLeft.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BinaryRecord implements Serializable {
    public Short shortA;
    public Short shortB;
    public FatDateTime auxA;
    public FatDateTime auxB;
    private Integer integerA;
    private Integer     integerB;
    private byte     entryCount;
    private ArrayList<BinaryHeader> entries;

    public BinaryRecord() {
    }

    /**
     * Each get advances the position, so the field order here is the wire layout and the buffer
     * must sit at the record's start; multi-byte values follow the buffer's configured byte order.
     */
    public BinaryRecord(ByteBuffer buffer) {
        shortA  = buffer.getShort();
        shortB  = buffer.getShort();
        auxA    = new FatDateTime(buffer);
        auxB    = new FatDateTime(buffer);
        integerA    = BufferReader.readInt24(buffer);
        integerB    = buffer.getInt();
        entryCount  = buffer.get();
        final int       entryPosition   =   buffer.position();
        entries     =   new ArrayList<BinaryHeader>();

        // entryCount is compared against bytes consumed, so it limits the header block's length in
        // bytes rather than counting headers, and a header that starts before the limit is read
        // whole. A byte of 0x80 or more is negative, so no header is read.
        while(buffer.position() <   entryPosition + entryCount) {
            entries.add(new BinaryHeader(buffer));
        }
    }

    public static String toUnsignedHex(int i) {
        long longValue = i;

        //convert to unsigned long // does not exist as datatype in Java
        if (longValue<0) {
            // Adding 2^32 maps a negative int to its unsigned value, so -1 becomes ffffffff; an
            // odd-length result gets a leading zero, so 15 gives 0f.
            longValue=(long) (Math.pow(2, 32)) + longValue;
        }
        StringBuffer result = new StringBuffer(Long.toHexString(longValue));
        if (result.length()%2>0) result.insert(0, '0');

        return result.toString();
    }

    public static String toHexPadded(int i, int padTo) {

        long longValue = i;

        //convert to unsigned long // does not exist as datatype in Java
        if (longValue<0) {
            longValue=(long) (Math.pow(2, 32)) + longValue;
        }
        StringBuffer result = new StringBuffer(Long.toHexString(longValue));
        if (result.length()%2>0) result.insert(0, '0');
        // For example i = 5 and padTo = 4 give 05 and then 0005; padLeft never shortens, so a
        // longer result comes back as is.
        return padLeft(result.toString(), padTo);
    }

    public static String byteToHex(byte b) {
        // Returns hex String representation of byte b
        int value = b;
        // Adding 256 undoes sign extension, so byte -1 gives 255, or ff.
        if (value<0) value += 256;
        StringBuffer h = new StringBuffer(Integer.toHexString(value));
        while (h.length() < 2) {
            h.insert(0, '0');
        }
        return h.toString();
    }

    public static String bytesToHex(byte[] data) {
        // Returns hex String representation of byte b array
        StringBuffer sb = new StringBuffer();
        for (byte b : data) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(CharSequence s) {
        StringBuffer sb = new StringBuffer(s);
        // Odd-length input gets a leading zero, so abc parses as 0a bc, and bc (188) is stored as
        // -68. A non-hex pair throws NumberFormatException, and empty input gives an empty array.
        if (sb.length()%2>0) sb.insert(0, '0');
        ByteBuffer result = ByteBuffer.allocate(sb.length()/2);
        for (int i=0;i<sb.length();i+=2) {
            CharSequence current = sb.subSequence(i, i+2);
            byte b = (byte)Integer.valueOf(current.toString(),16).byteValue();
            result.put(b);
        }
        return result.array();
    }

    public static String padLeft(String s, int length) {
        StringBuffer result = new StringBuffer(s);
        while (result.length()<length) {
            result.insert(0, '0');
        }
        return result.toString();
    }


    public static String stringToHex(String text) {

        StringBuffer result = new StringBuffer("");
        for (int i=0; i<text.length(); i++)
            result.append(toUnsignedHex(text.charAt(i)));
        return result.toString().toUpperCase();
    }
}
