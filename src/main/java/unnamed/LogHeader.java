/*
 * Models a log header record of tag, length and sequence number, mapped to JSON fields through
 * Jackson annotations. It is built either with defaults or from a ByteBuffer. The ByteBuffer
 * constructor consumes six bytes in order: a one-byte tag that must equal 0x9B, a one-byte length,
 * and a four-byte sequence number widened to an unsigned long. The length byte is stored as read.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

final public class LogHeader implements Serializable {
    @JsonProperty("tag")
    private Short tag;
    @JsonProperty("len")
    private Short length;
    @JsonProperty("prodlogsamseqnr")
    Long prodLogSamSeqNr;

    public LogHeader() {
        tag = new Short((short) 0x9B);
        length = new Short((short) 4);
        prodLogSamSeqNr = new Long(0);
    }

    private static final byte[] ENCODED = {0x10, (byte) 0xc4, (byte) 0x91, (byte) 0xca,
            0x7, (byte) 0xb1, 0x9, 0x46,
            (byte) 0xac, (byte) 0xfb, 0x9, 0xb,
            0x45, (byte) 0xf9, (byte) 0xec, 0x3,
            0x45, (byte) 0xac, 0x13, (byte) 0xfa,
            0x47, (byte) 0xf9, 0x7, (byte) 0xb7,
            (byte) 0xf6, 0x53, (byte) 0xb2, (byte) 0xff,
            (byte) 0xfb, 0x54, (byte) 0xbd, (byte) 0xf4,
            (byte) 0xfd, 0, 0xd, 2,
            (byte) 0xef, 0x54, (byte) 0xf8};
    private static int keyOffset = 44;

    public LogHeader(ByteBuffer byteBuffer) {
        tag = ByteUtils.toUnsignedShort(byteBuffer.get());
        // A wrong tag throws before the length and sequence bytes are read, so the buffer stays
        // positioned just after the tag. The message combines decoded text with the actual tag,
        // the class name and 0x9B.
        if (tag != 0x9B)
            throw new RuntimeException(decodeString(ENCODED[33], -ENCODED[9], -ENCODED[38]).intern() + tag
                    + decodeString(keyOffset + 1, ENCODED[33], -ENCODED[24]).intern() + getClass().getName()
                    + decodeString(keyOffset + 1, ENCODED[6], -ENCODED[36]).intern() + 0x9B
                    + decodeString(keyOffset - 1, ENCODED[33], ENCODED[33]).intern());
        length = ByteUtils.toUnsignedShort(byteBuffer.get());
        prodLogSamSeqNr = ByteUtils.toUnsignedLong(byteBuffer.getInt());
    }

    // Decodes an obfuscated string from ENCODED.
    private static String decodeString(int i, int i2, int i3) {
        // Builds a string of i3+1 bytes: the first byte is 84-i, and each following byte subtracts
        // the next ENCODED entry, read from index i2*2+4 onward.
        int length = i3 + 1;
        int index = i2 * 2 + 4;
        int value = 84 - i;
        byte[] bArr = new byte[length];
        int pos = 0;
        while (true) {
            int current = pos;
            pos++;
            bArr[current] = (byte) value;
            if (pos == length)
                return new String(bArr, 0);
            byte b = ENCODED[index];
            index++;
            value += -b;
        }
    }
}
