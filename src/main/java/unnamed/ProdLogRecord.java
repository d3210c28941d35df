/*
 * Record with a one-byte tag, a one-byte length, two 16-bit fields and a 24-bit owner number,
 * mapped to JSON through Jackson. The ByteBuffer constructor reads them in that order, and throws
 * a RuntimeException when the tag is not expectedTag (0xD8). toLineInfo copies the line number,
 * the service provider and the owner into a new LineInfo. The no-argument constructor sets every
 * field but tag.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class ProdLogRecord implements Serializable {
    @JsonProperty("tag")
    private Short tag;
    @JsonProperty("len")
    private Short len;
    @JsonProperty ("organisationdl")
    private Integer organisationId;
    @JsonProperty("liniennummer")
    private Integer lineNumber;
    /**
     * The 24-bit product owner number.
     */
    @JsonProperty("produktbesitzer")
    private Long productOwner;
    public static final Short expectedTag = (short) 0xD8;

    public ProdLogRecord() {
        len = new Short((short) 0);
        organisationId = new Integer(0);
        lineNumber = new Integer(0);
        productOwner = new Long(0);
    }

    public ProdLogRecord(final ByteBuffer buffer) {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        // equals compares the values, because == on two Short objects would compare references.
        if (!tag.equals(ProdLogRecord.expectedTag)) {
            throw new RuntimeException(
            decode(ProdLogRecord.data[39],-ProdLogRecord.data[3], ProdLogRecord.data[14]).intern()
            + tag + decode(ProdLogRecord.data[37]+1, ProdLogRecord.data[34], -ProdLogRecord.data[4]).intern()
            + getClass().getName() + decode(ProdLogRecord.data[34], ProdLogRecord.data[34],
            ProdLogRecord.data[34] | 0x10).intern()
            + expectedTag + decode(-ProdLogRecord.data[19], - ProdLogRecord.data[1],
            ProdLogRecord.data[34]).intern() + BinaryRecord.bytesToHex(buffer.array()));

        }
        len = ByteUtils.toUnsignedShort(buffer.get());
        // Both 16-bit fields are read in buffer order, organisation first and then line number.
        organisationId = ByteUtils.toUnsignedInt(buffer.getShort());
        lineNumber = ByteUtils.toUnsignedInt(buffer.getShort());
        productOwner = ByteUtils.toUnsignedLong(ByteUtils.readUInt24(buffer));
    }

    /**
     * The line this record names, for the product data: the line number, the service provider
     * (organisationdl) and, in the 24-bit number, the product owner.
     */
    public LineInfo toLineInfo() {
        LineInfo line = new LineInfo();
        line.lineNumber = lineNumber;
        line.serviceProvider = organisationId;
        // A 24-bit value always fits in an int, so intValue loses nothing.
        line.productOwner = productOwner.intValue();
        return line;
    }

    private static final byte[] data = { 
            0x36, (byte)0xFE, (byte)0x2A, (byte)0xD3, (byte)0xF7, (byte)0xF9,
            (byte)0x4F, (byte)0xF7, (byte)0xBA, (byte)0x54, (byte)0x05, (byte)0xF7,
            (byte)0xF5, (byte)0xBB, (byte)0x07, (byte)0x14, (byte)0xFD, (byte)0xBB,
            (byte)0x54, (byte)0xED, (byte)0x06, (byte)0xB9, (byte)0x07, (byte)0xF9,
            (byte)0x49, (byte)0x0A, (byte)0xAD, (byte)0x4E, (byte)0x01, (byte)0x05,
            (byte)0xAC, (byte)0x43, (byte)0x0C, (byte)0x03, (byte)0x00, (byte)0xF3,
            (byte)0xFE, (byte)0x11, (byte)0xAC, (byte)0x08
    };

    // Builds a string from the data table by adding successive deltas to a start character.
    private static String decode(int data4, int data3, int data2) {
        // Makes an array of 2 + data2 bytes that starts at data3 + 39 and adds data[index] for
        // each later byte, with index starting at 23 - data4.
        final byte bytes[] = new byte[2 + data2];
        data3 = data3 + 39;
        for (int i = 0, buffer = 23 - data4;
        ; i++, buffer++) {
            bytes[i] = ((byte) data3);
            if (i != bytes.length - 1) {
                data3 += ProdLogRecord.data[buffer];
            } else {
                break;
            }
        }
        // The hibyte constructor with 0 turns each byte into one char from 0 to 255.
        return new String(bytes, 0);
    }
}
