package unnamed;

import java.nio.ByteBuffer;

/**
 * A length prefixed byte buffer.
 */
public final class LengthPrefixedBytes {

    private Short length;
    public byte[] data;

    /**
     * Build an empty instance.
     */
    public LengthPrefixedBytes() {
    }

    /**
     * Using NIO buffer reads the length (octet), then reads the data.
     */
    public LengthPrefixedBytes(ByteBuffer buffer) {
        // A single length byte, so data holds between 0 and 255 bytes. It throws if the buffer
        // holds fewer.
        length = ByteUtils.toUnsignedShort(buffer.get());
        data = new byte[length];
        buffer.get(data);
    }
}
