package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class PrefixedText implements Serializable {

    public String content;

    /**
     * Reads a length prefix then that many bytes; surrounding whitespace is trimmed from the
     * result.
     */
    public PrefixedText(ByteBuffer buffer) {
        length = BufferReader.readSize(buffer);
        content = BufferReader.readString(buffer, length).trim();
    }

    private Integer length;
}
