/*
 * Reads a length field, then a string of that length through BufferReader, and stores it in name
 * with surrounding whitespace trimmed.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class PrefixedText implements Serializable {

    public String name;

    public PrefixedText(ByteBuffer buffer) {
        length = BufferReader.readIntText(buffer);
        name = BufferReader.readCharsetString(buffer, length).trim();
    }

    private Integer length;
}
