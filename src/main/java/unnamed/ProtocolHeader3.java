/*
 * Reads a five-byte header from a ByteBuffer: a tag that must be 145 or 146, a length byte and
 * three version bytes, each passed through ByteUtils.toUnsignedShort. isTypeB records which of the
 * two tags was seen. The JsonProperty annotations set the names these fields carry in JSON.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Protocol header with a tag, a length and three version numbers.
 */
public final class ProtocolHeader3 implements Serializable {

    public static final Short TYPE_A = (short) 145;
    public static final Short TYPE_B = (short) 146;

    private static final byte[] decodeTable = {
            114, -94, 13, 80, 9, -79, -3, 82, -8, 7, -79, 9, 70, -84, -5, 9, 11, 69, -7,
            -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83, -78, -1, -5, 84, -67, -12,
            -3, 0, 13, 2, -17, 84, -8
    };

    @JsonProperty("tag")
    private Short tag;
    @JsonProperty("len")
    private Short len;

    @JsonProperty("versionkpvkmmac")
    public Short kpvVersion;
    @JsonProperty("versionkkvpkmmac")
    public Short kkvpVersion;
    @JsonProperty("versionkerfkmmac")
    public Short kerfVersion;

    public boolean isTypeB;

    /**
     * Returns an interned string of 18 - count chars; the first is 84 - keyBase and each next one
     * subtracts decodeTable[k], with k starting at offset + 5.
     */
    private static String decryptString(int count, int keyBase, int offset) {
        int length = 18 - count;
        int i = -1;
        int k = offset + 4;
        int key = 84 - keyBase;
        byte[] cle = new byte[length];
        int last = length - 1;
        while (true) {
            i++;
            cle[i] = (byte) key;
            k++;
            if (i == last) {
                return new String(cle, 0).intern();
            }
            key -= decodeTable[k];
        }
    }


    /**
     * Leaves every field null and isTypeB false.
     */
    public ProtocolHeader3() {
    }

    public ProtocolHeader3(ByteBuffer buffer) {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        isTypeB = false;

        // equals compares values; 145 and 146 lie outside the Short cache of -128 to 127, so == on
        // the boxed values could be false even for equal numbers.
        if (!tag.equals(TYPE_A)) {
            if (!tag.equals(TYPE_B)) {
                throw new RuntimeException(
                        new StringBuilder(decryptString(decodeTable[4], decodeTable[38], decodeTable[38] | 14))
                                .append(tag).append(decryptString(decodeTable[9], 45, 4))
                                .append(ProtocolHeader3.class.getName())
                                .append(decryptString(decodeTable[38], decodeTable[38] | 45, (decodeTable[38] | 45) >>> 1))
                                .append(TYPE_A).append(decryptString(-decodeTable[36], 43, decodeTable[32]))
                                .append(TYPE_B).append(decryptString(-decodeTable[41], 43, decodeTable[32]))
                                .toString());
            }

            isTypeB = true;
        }

        // len is stored but not used to bound the reads; the header consumes exactly these five
        // bytes, and a short buffer makes any get throw BufferUnderflowException.
        len = ByteUtils.toUnsignedShort(buffer.get());
        kpvVersion = ByteUtils.toUnsignedShort(buffer.get());
        kkvpVersion = ByteUtils.toUnsignedShort(buffer.get());
        kerfVersion = ByteUtils.toUnsignedShort(buffer.get());
    }
}
