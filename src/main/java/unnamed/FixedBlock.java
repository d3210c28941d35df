package unnamed;

import java.nio.ByteBuffer;

/**
 * Reads exactly 138 bytes in order, 6 prefix, 128 data and 4 suffix; BufferUnderflowException is
 * thrown if fewer remain.
 */
public final class FixedBlock extends BaseBlock {
	public FixedBlock(final ByteBuffer buffer) {
		super();
		this.prefixBytes = new byte[6];
		this.dataBytes = new byte[128];
		this.suffixBytes = new byte[4];
		buffer.get(this.prefixBytes);
		buffer.get(this.dataBytes);
		buffer.get(this.suffixBytes);
		}
	}
