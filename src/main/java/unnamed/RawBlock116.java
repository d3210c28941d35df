package unnamed;

import java.nio.ByteBuffer;

public final class RawBlock116 extends BaseBlock {

    /**
     * Reads 9 + 248 + 4 = 261 bytes in this order. A shorter buffer underflows.
     */
    public RawBlock116(ByteBuffer body) {
        headerBytes = new byte[9];
        bodyBytes = new byte[248];
        trailerBytes = new byte[4];
        body.get(headerBytes);
        body.get(bodyBytes);
        body.get(trailerBytes);
    }

}
