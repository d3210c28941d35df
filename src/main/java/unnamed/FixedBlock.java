/*
 * Reads 138 bytes in order (6 header, 128 payload, 4 trailer), advancing the buffer's position.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FixedBlock extends BinaryPayload {
	public FixedBlock(final ByteBuffer buffer) {
		super();
		this.header = new byte[6];
		this.payload = new byte[128];
		this.trailer = new byte[4];
		buffer.get(this.header);
		buffer.get(this.payload);
		buffer.get(this.trailer);
		}
	}
