/*
 * Holds a line number and a variant number: it reads them from a ByteBuffer as a 16-bit field and
 * an 8-bit field through ByteUtils, and Jackson maps them to JSON properties.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class LineVariant implements Serializable {
    @JsonProperty("liniennr") Integer lineNumber;
    @JsonProperty("variantennr") Short variantNumber;

    public LineVariant () {
        lineNumber = new Integer(0);
        variantNumber = new Short((short)0);
    }

    public LineVariant(ByteBuffer buffer) {
        lineNumber = ByteUtils.toUnsignedInt(buffer.getShort());
        variantNumber = ByteUtils.toUnsignedShort(buffer.get());
    }

    public void writeTo(ByteBuffer buffer) {
        // Writes the same widths in the same order as the ByteBuffer constructor reads them, so a
        // written value reads back unchanged if it fits the field.
        buffer.putShort(lineNumber.shortValue());
        buffer.put(variantNumber.byteValue());
    }
}
