/*
 * Reads an identifier record from a buffer's current position: a tag byte that must equal
 * EXPECTED_TAG, a length byte, a medium type byte and a string. The type is exposed as the code
 * and the string as the label, and Jackson maps the fields to JSON names.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class EfsIdentifier implements Serializable, KeyedItem {

    public static final Short EXPECTED_TAG = 215;
    private static final byte[] lookupTable = {59, 36, 14, -4, -9, -7, 79, -9, -70, 84, 5, -9, -11, -69, 7, 20, -3, -69, 84, -19, 6, -71, 7, -7, 73, 10, -83, 78, 1, 5, -84, 67, 12, 3, 0, -13, -2, 17, -84, 8};
    @JsonProperty("tag")
    private Short tag;
    @JsonProperty("len")
    private Short length;
    @JsonProperty("efsidentifikationsmediumtyp")
    private Short mediumType;
    @JsonProperty("efsidentifikationsmediumnummer")
    private String mediumNumber;

    /**
     * The tag is left null here, unlike the other fields.
     */
    public EfsIdentifier() {
        length = 0;
        mediumType = 0;
        mediumNumber = "";
    }

    public EfsIdentifier(ByteBuffer carrier) {
        tag = ByteUtils.toUnsignedShort(carrier.get());
        // equals compares the boxed values; == on two Short objects would compare references.
        if (!tag.equals(EXPECTED_TAG)) {
            // The message joins decoded fragments with the read tag, the class name, the expected
            // tag and a hex dump of the buffer's whole backing array, so the buffer must be
            // array-backed.
            throw new RuntimeException(decodeString(45, lookupTable[39], -lookupTable[4])
                    .intern() + tag + decodeString(lookupTable[34], lookupTable[34] | 0x12, lookupTable[14])
                    .intern() + getClass().getName() + decodeString(lookupTable[34], lookupTable[34], lookupTable[34])
                    .intern() + EXPECTED_TAG + decodeString(-lookupTable[36], -lookupTable[19], -lookupTable[19] - 3)
                    .intern() + BinaryRecord.bytesToHex(carrier.array()));
        }
        length = ByteUtils.toUnsignedShort(carrier.get());
        mediumType = ByteUtils.toUnsignedShort(carrier.get());
        // Reads one byte fewer than the length value; e.g. a length of 5 reads 4 bytes.
        mediumNumber = new String(ByteUtils.readString(carrier, length.shortValue() - 1).getBytes());
    }

    @Override
    public final Short getCode() {
        return mediumType;
    }

    @Override
    public final String getLabel() {
        return mediumNumber;
    }

    // Decodes an obfuscated string from the lookup table.
    private static String decodeString(int valueBase, int indexBase, int lengthBase) {
        // Builds an array of 18 - lengthBase bytes. The first byte is valueBase + 39, and each
        // later byte adds the next table entry, starting at index 23 - indexBase. The deprecated
        // String(byte[], int) constructor turns each byte into a char with high byte 0.
        int pos = 0;
        byte[] table = lookupTable;
        int size = 18 - lengthBase;
        int index = 22 - indexBase;
        int current = valueBase + 39;
        byte[] out = new byte[size];
        while (true) {
            index++;
            out[pos] = (byte) current;
            if (++pos == size) {
                return new String(out, 0);
            }
            current += table[index];
        }
    }

}
