/*
 * Reads a transaction message: a tag byte that must equal 153, a length byte, then a SamRecordId
 * parsed straight from the same buffer. The fields carry Jackson property names, and the empty
 * constructor leaves tag, length and transactionId null.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class TransactionMessage implements Serializable {

    private static final byte[] stringTable = {
            115, 79, 82, -86, 7, -79, 9, 70, -84, -5, 9, 11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83, -78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8
    };

    public static final Short EXPECTED_TAG = new Short((short) 153);

    @JsonProperty("tag")
    private Short tag;

    @JsonProperty("len")
    private Short length;

    @JsonProperty("nmtransaktionid")
    public SamRecordId transactionId;

    public TransactionMessage() {
    }

    public TransactionMessage(ByteBuffer buffer) {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        // The exception message joins four decoded text pieces with the tag found, the class name
        // and EXPECTED_TAG.
        if (!EXPECTED_TAG.equals(tag))
            throw new RuntimeException(decodeString(stringTable[33], stringTable[6], -stringTable[9]).intern() + tag
                    + decodeString(45, stringTable[4], stringTable[33]).intern() + getClass().getName()
                    + decodeString(45, stringTable[33], stringTable[6]).intern() + EXPECTED_TAG
                    + decodeString(43, -stringTable[36], stringTable[33]).intern()
            );

        // The length is only stored: it is not passed to SamRecordId and does not limit how many
        // bytes that constructor reads.
        length = ByteUtils.toUnsignedShort(buffer.get());

        transactionId = new SamRecordId(buffer);
    }

    /**
     * Produces 18 - lengthKey bytes starting at 84 - firstKey. Each later byte subtracts
     * stringTable[offset], with offset starting at 4 + offsetKey*2 and moving forward one entry
     * per byte.
     */
    private static String decodeString(int firstKey, int lengthKey, int offsetKey) {
        int offset = 4 + (offsetKey * 2);
        byte [] bytes = new byte[18 - lengthKey];

        int c = 84 - firstKey;
        for (int i = 0; ; ) {
            bytes[i] = (byte) c;
            if (i++ == (-1 + (18 - lengthKey)))
                break;

            c += -(stringTable[offset]);
            offset++;
        }

        return new String(bytes, 0);
    }
}
