/*
 * Header record with a one-byte tag, a one-byte length and a four-byte sequence number, also
 * mapped to JSON through Jackson. The ByteBuffer constructor reads these in that order and throws
 * a RuntimeException, with a message built from the data table, when the tag is not 0x9A. The
 * no-argument constructor sets the tag to 0x9A, the length to 4 and the sequence number to 0.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class ProdLogHeader implements Serializable {
    @JsonProperty("tag")
    private Short tag;
    @JsonProperty("len")
    private Short len;
    @JsonProperty("prodlogsamseqnr") Long prodLogSamSeqNr;

    public ProdLogHeader () {
        tag = new Short((short)0x9A);
        len = new Short((short)4);
        prodLogSamSeqNr = new Long(0);
    }

    public ProdLogHeader (ByteBuffer buffer) {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        // The boxed tag is unboxed for this comparison, so equal values match even when the Short
        // instances differ.
        if (tag != (short)0x9A) {
            throw new RuntimeException(decode(45, 
            - ProdLogHeader.data[6], ProdLogHeader.data[9]).intern() + tag
            + decode(ProdLogHeader.data[33], ProdLogHeader.data[13],ProdLogHeader.data[33]).intern()
            + getClass().getName() + decode(ProdLogHeader.data[33], ProdLogHeader.data[33],
            - ProdLogHeader.data[6]).intern() + (short)0x9A + decode(
            - ProdLogHeader.data[35],ProdLogHeader.data[36],ProdLogHeader.data[33]).intern());
        }
        len = ByteUtils.toUnsignedShort(buffer.get());
        // The four-byte field is read as an int and widened to a Long through ByteUtils.
        prodLogSamSeqNr = ByteUtils.toUnsignedLong(buffer.getInt());
    }

    private static final byte[] data =  { (byte)
            0x17, (byte)0xF9, (byte)0xD0, (byte)0xE7, (byte)0xF9,
            (byte)0x4F, (byte)0xF7, (byte)0xBA, (byte)0x54, (byte)
            0x05, (byte)0xF7, (byte)0xF5, (byte)0xBB, (byte)0x07,
            (byte)0x14, (byte)0xFD, (byte)0xBB, (byte)0x54, (byte)
            0xED, (byte)0x06, (byte)0xB9, (byte)0x07, (byte)0xF9,
            (byte)0x49, (byte)0x0A, (byte)0xAD, (byte)0x4E, (byte)
            0x01, (byte)0x05, (byte)0xAC, (byte)0x43, (byte)0x0C,
            (byte)0x03, (byte)0x00, (byte)0xF3, (byte)0xFE, (byte)
            0x11, (byte)0xAC, (byte)0x08
    };

    // Builds a string from the data table by adding successive deltas to a start character.
    private static String decode(int data3, int data2, int data1) {
        // Makes an array of 18 - data2 bytes, starts at 39 + data3, and adds data[position] for
        // each later byte, with position starting at 2*data1 + 4.
        final byte bytes[] = new byte[18 - data2];
        for (int i = 0, position = (data1 << 1) + 4, buffer = 39 + data3;
        ; i++) {
            bytes[i] = ((byte) buffer);
            if (i != bytes.length - 1) {
                buffer += ProdLogHeader.data[position++];
            } else {
                break;
            }
        }
        // The hibyte constructor with 0 turns each byte into one char from 0 to 255.
        return new String(bytes, 0);
    }

}
