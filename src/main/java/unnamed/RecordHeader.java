/*
 * Parses a record header from a ByteBuffer and builds the body object chosen by its type byte. The
 * constructor reads a TlvCodec length field, one type byte and four fixed arrays of 8, 12, 7 and 4
 * bytes. It then hands the rest of the buffer to the body class for types 3 to 7, and throws with
 * a decoded message around the hex type otherwise. describe writes a fixed hex prefix, the same
 * fields and the body's three arrays as one hex string.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class RecordHeader {
    private byte[] senderBytes;
    private byte[] nameBytes;
    private byte[] flagBytes;
    private byte[] checksumBytes;
    private Integer sequenceNumber;
    private static final byte[] tableBytes = {34, 74, 74, -66, 23, 14, -3, 12, 6, -2, -5, 2, -65, 38, 22, -38, 25, 37, 16, 5, -67, -11, 55, 23, 0, -66, 38, 16, -4, -38, 10, -4, 76, 13, -80, 81, 4, 8, -81, 78, 6, 4, 11, -6, -74};
    private byte recordType;
    public BaseBlock body;

    public RecordHeader(ByteBuffer reader) {
        senderBytes = new byte[8];
        nameBytes = new byte[12];
        flagBytes = new byte[7];
        checksumBytes = new byte[4];
        Integer sequenceNumber = TlvCodec.readLengthField(reader);
        this.sequenceNumber = sequenceNumber;
        byte recordType = reader.get();
        this.recordType = recordType;
        reader.get(senderBytes);
        reader.get(nameBytes);
        reader.get(flagBytes);
        reader.get(checksumBytes);
        // Types 3 and 4 both build a PayloadRecord; only type 3 also passes the sequence number.
        // Each body constructor continues reading from the same buffer position.
        switch (recordType) {
            case 6:
                body = new BinaryRecord3(reader);
                return;
            case 4:
                body = new PayloadRecord(reader);
                return;
            case 5:
                body = new FixedBlock(reader);
                return;
            case 7:
                body = new RawBlock116(reader);
                return;
            case 3:
                body = new PayloadRecord(reader, sequenceNumber);
                return;
        }
        byte first = tableBytes[24];
        int second = tableBytes[11] - 1;
        throw new RuntimeException(decodeText(first, first, first - 1).intern() + BinaryRecord.byteToHex(recordType) + decodeText(second, second, tableBytes[16] + 1).intern());
    }

    public final String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(BinaryRecord.toHexPadded(24398, 4));
        sb.append(TlvCodec.encodeLengthField(sequenceNumber));
        sb.append(BinaryRecord.byteToHex(recordType));
        sb.append(BinaryRecord.bytesToHex(senderBytes));
        sb.append(BinaryRecord.bytesToHex(nameBytes));
        sb.append(BinaryRecord.bytesToHex(flagBytes));
        sb.append(BinaryRecord.bytesToHex(checksumBytes));
        sb.append(BinaryRecord.bytesToHex(this.body.headerBytes));
        sb.append(BinaryRecord.bytesToHex(this.body.bodyBytes));
        sb.append(BinaryRecord.bytesToHex(this.body.trailerBytes));
        return sb.toString();
    }

    // Decodes a string from tableBytes.
    private static String decodeText(int valueKey, int lengthKey, int offset) {
        int index = offset + 4;
        byte[] table = tableBytes;
        int length = 28 - lengthKey * 13;
        byte[] out = new byte[length];
        int last = length - 1;
        int value = 77 - valueKey * 38;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            ++index;
            if (pos == last) {
                return new String(out, 0);
            }
            ++pos;
            value = table[index] + value - 3;
        }
    }
}
