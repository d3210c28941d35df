/*
 * Reads one length-prefixed byte block from a ByteBuffer: a length via TlvCodec, then exactly that
 * many bytes. describe() re-emits it as the constant 24375 padded to width 4, followed by the
 * re-encoded length and the data in hex.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class LengthPrefixedBlock {

    private Integer               size;
    public byte[]                 data;

    public LengthPrefixedBlock(ByteBuffer wrapper) {
        size = TlvCodec.readLengthField(wrapper);
        if (size.intValue() > wrapper.remaining()) {
            throw new BufferUnderflowException();
        }
        data = new byte[size.intValue()];
        wrapper.get(data);
    }

    public final String describe() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(BinaryRecord.toHexPadded(24375, 4));
        stringbuilder.append(TlvCodec.encodeLengthField(size));
        stringbuilder.append(BinaryRecord.bytesToHex(data));

        return stringbuilder.toString();
    }
}
