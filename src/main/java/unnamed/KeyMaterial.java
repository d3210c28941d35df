/*
 * Holds a tag, a length and a 16-byte authorityInstance string, mapped to JSON through Jackson
 * property names or read from a ByteBuffer. The ByteBuffer constructor accepts only tag 0x90. Any
 * other tag throws a RuntimeException whose message joins decoded fragments, the tag that was
 * read, the class name and the expected value 0x90.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class KeyMaterial implements Serializable
{
    @JsonProperty("tag")
    private Short tag;
    @JsonProperty("len")
    private Short len;
    @JsonProperty("berechtinstanz")
    public String authorityInstance;
    private final static byte[] encodedBytes = {81, -51, 106, 117, 7, -79, 9, 70, -84, -5, 9, 11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10,
            83, -78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8};
    private static int seed = 125;

    public KeyMaterial()
    {
    }

    public KeyMaterial(ByteBuffer buffer)
    {
        tag = ByteUtils.toUnsignedShort(buffer.get());
        // tag is a Short, and comparing it with the int 0x90 unboxes it, so the check is by value
        // (144).
        if (tag == 0x90)
        {
            len = ByteUtils.toUnsignedShort(buffer.get());
            // Exactly 16 bytes are read after the length byte; ByteBuffer.get throws
            // BufferUnderflowException if fewer remain. The String is built with the platform
            // default charset.
            byte[] data = new byte[16];
            buffer.get(data);
            authorityInstance = new String(data);
        }
        else
            throw new RuntimeException(new StringBuilder(decode(-encodedBytes[38], encodedBytes[33],encodedBytes[33]+4).intern())
                    .append(tag)
                    .append(decode(-encodedBytes[24], seed & 0xAF, encodedBytes[6]).intern())
                    .append(getClass().getName())
                    .append(decode(-encodedBytes[36], seed & 0xAF, encodedBytes[33]).intern())
                    .append(0x90)
                    .append(decode(encodedBytes[33], encodedBytes[33]|0x2b, encodedBytes[6]).intern())
                    .toString());
    }

    /**
     * Produces length + 1 bytes. The first byte is 84 - ekey, and each later byte subtracts
     * bytes[offset] from the previous one, with offset starting at 22 - 2 * key.
     */
    private static String decode(int length, int ekey, int key)
    {
        final byte[] bytes = encodedBytes;
        int v = 84 - ekey;
        int i = 0;
        byte buffer[] = new byte[length + 1];
        for(int offset = 21 - key * 2 + 1;; offset++)
        {
            buffer[i++] = (byte) v;
            if(i == buffer.length)
                break;
            v += -bytes[offset];
        }

        return new String(buffer, 0);
    }
}
