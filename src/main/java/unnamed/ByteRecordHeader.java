package unnamed;

import java.nio.ByteBuffer;

/**
 * Fixed layout read from position 0: two version bytes, an 8-byte header, an 8-byte trailer, a
 * flags byte, a length and the payload.
 */
public final class ByteRecordHeader {

    public byte[] header = new byte[8];
    public byte[] trailer = new byte[8];
    private byte versionA, versionB, flagsByte;
    private byte lengthByte;
    public byte[] payload;


    public ByteRecordHeader(ByteBuffer b) {
        b.position(0);
        versionA = b.get();
        versionB = b.get();
        b.get(header);
        b.get(trailer);
        flagsByte = b.get();
        lengthByte = b.get();
        // The length byte is taken as unsigned, so lengths from 0 to 255 are allowed.
        payload = new byte[lengthByte & 0xFF];
        b.get(payload);
    }

}
