/*
 * Serializable tag-length-value entry. The no-argument constructor is used by Jackson, which fills
 * tag, len and idMG through their JsonProperty names. The ByteBuffer constructor reads an unsigned
 * tag byte and rejects any tag other than MAGIC. Otherwise it reads an unsigned length byte and
 * stores idMG as the hex of len - 1 units of string. The error message joins decoded pieces with
 * the tag, the class name, MAGIC and a hex dump of the buffer.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * TLV message.
 */
public final class TlvMessage implements Serializable {

    private static final byte[] encodedBytes = {
            112, -37, 28, 79, -9, -7, 79, -9, -70, 84, 5, -9, -11, -69, 7, 20, -3, -69, 84, -19,
            6, -71, 7, -7, 73, 10, -83, 78, 1, 5, -84, 67, 12, 3, 0, -13, -2, 17, -84, 8
    };

    /**
     * Masked with 0x73 and 0x70 to form two decodeKey arguments in the error message.
     */
    private static int seed = 30;

    /**
     * Tag.
     */
    @JsonProperty("tag")
    private Short tag;

    /**
     * L.
     */
    @JsonProperty("len")
    private Short len;

    /**
     * V.
     */
    @JsonProperty("idMG")
    private String idMG;

    /**
     * Magic tag.
     */
    public static final Short MAGIC = Short.valueOf((short) 214);


    /**
     * For Jackson.
     */
    public TlvMessage() {
        // tag stays null until Jackson sets it.
        this.len = Short.valueOf((short) 0);
        this.idMG = "";
    }

    /**
     * If tag is wrong - throws runtime exception.
     *
     * @param buffer byte buffer.
     */
    public TlvMessage(ByteBuffer buffer) {
        // Consumes one byte and advances the buffer position, so the buffer must sit at the tag
        // byte when passed in.
        this.tag = ByteUtils.toUnsignedShort(buffer.get());
        if (!tag.equals(MAGIC)) {
            // buffer.array() dumps the whole backing array regardless of position. It throws for
            // buffers without an accessible array.
            throw new RuntimeException(decodeKey(-encodedBytes[4], encodedBytes[39], encodedBytes[39] | 0x25).intern() + tag
                    + decodeKey(encodedBytes[14], seed & 0x73, encodedBytes[34]).intern() + getClass().getName()
                    + decodeKey(encodedBytes[34], encodedBytes[34], encodedBytes[34]).intern() + MAGIC + decodeKey(seed & 0x70, -encodedBytes[19],
                    -encodedBytes[36]).intern() + BinaryRecord.bytesToHex(buffer.array()));
        }
        this.len = ByteUtils.toUnsignedShort(buffer.get());
        // The length byte is reduced by one before reading, so a length byte of 9 reads 8.
        // getBytes uses the platform default charset.
        this.idMG = BinaryRecord.bytesToHex(ByteUtils.readString(buffer, this.len - 1).getBytes());
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeKey(int lengthKey, int indexKey, int valueKey) {
        // The first code is valueKey + 39 and the length is 18 - lengthKey. i is incremented
        // before each read, so the first entry used is 23 - indexKey.
        int j = valueKey + 39;
        byte[] bArr = encodedBytes;
        int i1 = 0;
        int length = 18 - lengthKey;
        int i = 22 - indexKey;
        byte[] decodedBytes = new byte[length];
        int k = length - 1;
        while (true) {
            i++;
            decodedBytes[i1] = (byte) j;
            if (i1++ == k) {
                return new String(decodedBytes, 0);
            }
            // Unlike the other decoders, the next code is previous code + entry with no constant,
            // so 100 followed by -9 gives 91.
            j += bArr[i];
        }
    }
}
