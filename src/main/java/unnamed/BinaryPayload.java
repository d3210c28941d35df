/*
 * Holds header, payload and trailer bytes; exposes only the payload.
 */
package unnamed;

public class BinaryPayload {
    protected byte[] header;
    protected byte[] payload;
    protected byte[] trailer;

    public final byte[] getPayload() {
        return payload;
    }

}
