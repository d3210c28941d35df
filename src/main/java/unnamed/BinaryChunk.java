/*
 * Parses one framed block from a ByteBuffer: a one-byte header that must equal 154, a one-byte
 * length, then that many payload bytes. All reading happens in the constructor, which moves the
 * buffer's position past the block. Error text is rebuilt at run time by decodeString, which
 * starts from a derived byte and subtracts successive encodedErrors entries.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BinaryChunk {

    private static final byte[] encodedErrors = { 55, 97, -78, 2, 7, -79, 9, 70, -84, -5, 9, 11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83, -78, -1, -5, 84, -67, -12, -3, 0, 13,
            2, -17, 84, -8 };
    private static int salt = 237;

    private Short header, length;
    public byte[] payload;


    public BinaryChunk(ByteBuffer byteBuffer) {

        header = ByteUtils.toUnsignedShort(byteBuffer.get());
        // A wrong header throws before the length is read, so the buffer is left just past the
        // header byte.
        if (header != 154) {
            byte b = encodedErrors[33];
            throw new RuntimeException(new StringBuilder(decodeString(b, b + 4,  -encodedErrors[38]).intern()).append(header).append(decodeString(salt&63, encodedErrors[6], -encodedErrors[24]).intern()).append(getClass().getName()).append(decodeString(salt&63, encodedErrors[33], -encodedErrors[36]).intern()).append(154).append(decodeString(43, encodedErrors[6], encodedErrors[33]).intern()).toString());
        }
        length = ByteUtils.toUnsignedShort(byteBuffer.get());
        payload = new byte[length];

        // ByteBuffer.get(byte[]) throws BufferUnderflowException when fewer than length bytes
        // remain.
        byteBuffer.get(payload);
    }

    // Decodes a string from the byte table
    private static String decodeString(int valueKey, int offsetKey, int lengthKey) {
        int value = 84 - valueKey;
        int position = 22 - offsetKey * 2;
        int length = lengthKey + 1;
        byte[] bytes = encodedErrors;
        int index = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            out[index] = (byte) value;
            if (index++ == last) {
                return new String(out, 0);
            }
            value += -bytes[position];
            position++;
        }
    }
}
