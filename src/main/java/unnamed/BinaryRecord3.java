/*
 * Splits the buffer's next 141 bytes into header (9), payload (128) and trailer (4), in that
 * order.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BinaryRecord3 extends BinaryPayload {
	public BinaryRecord3(ByteBuffer buffer)
	{
		header = new byte[9];
		payload = new byte[128];
		trailer = new byte[4];
		buffer.get(header);
		buffer.get(payload);
		buffer.get(trailer);
	}
}
