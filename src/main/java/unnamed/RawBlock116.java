/*
 * Reads a fixed 261-byte block from the buffer as 9 header, 248 payload and 4 trailer bytes, in
 * that order.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class RawBlock116 extends BinaryPayload {

    public RawBlock116(ByteBuffer body) {
        header = new byte[9];
        payload = new byte[248];
        trailer = new byte[4];
        body.get(header);
        body.get(payload);
        body.get(trailer);
    }

}
