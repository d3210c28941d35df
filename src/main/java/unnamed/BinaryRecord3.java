package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads 9 + 128 + 4 bytes in order; a shorter buffer throws.
 */
public final class BinaryRecord3 extends BaseBlock {
	public BinaryRecord3(ByteBuffer buffer)
	{
		prefix = new byte[9];
		payload = new byte[128];
		suffix = new byte[4];
		buffer.get(prefix);
		buffer.get(payload);
		buffer.get(suffix);
	}
}
