/*
 * Parses a packet header from a ByteBuffer in a fixed order: one magic byte, one version byte, a
 * ProtocolHeader2 body read from the same buffer, then 10 reserved bytes. Each read advances the
 * buffer position, so the order of the steps is the wire layout. A wrong magic byte, or a version
 * other than 20, throws DataFormatException with a decoded message before the body is read.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class PacketHeader {
	
	private static final short[] encodedTable = {127, 12, 28, -70, -148, 122, 11, 6, 73, -64, 3, -9, 86, -32, -25, -15, 19, -5, -1, 3, 6, 1, 14, -5, 3, 7, 86, -47, -29, 23, -15, 15, -6, 20, -1, 7, -9, 34, -13, 0, 1, 80, -81, 11, 11, -145, 148, -4, 15, 6, 74, -9, -2, 75, -66, -146, 142, 86, -47, -29, 23, -15, 15, -6, 20, -1, 7, -9, 34, -13, 0, 1, 80, -74, 9, 10, -1, -8, 88, -71, 0, 1, 4, 17, -2, -5, 87};
	private static Short magic = (short)134;
	public byte[] reserved;
	private int version;
	public ProtocolHeader2 body;
	
	public PacketHeader(ByteBuffer buffer) throws DataFormatException {
		// Allocating 10 bytes here makes buffer.get(reserved) later consume exactly 10 bytes.
		reserved = new byte[10];
		// check magic byte
		if (!magic.equals(ByteUtils.toUnsignedShort(buffer.get())))
			throw new DataFormatException(decodeString(encodedTable[21], 46, encodedTable[39]).intern());			
		// check supported version
		version = buffer.get();
		if (version != 20)
			throw new DataFormatException(decodeString(encodedTable[39], encodedTable[18], encodedTable[21]).intern());			
		// read body data
		body = new ProtocolHeader2(buffer);
		// read reserved data
		buffer.get(reserved);
	}
	
	/**
	 * Builds 11*size + 37 bytes starting at 76 + 8*xored. Each later byte adds 4 minus the table
	 * entry that follows the current index, which starts at 4 + limit.
	 */
	private static String decodeString(int xored, int limit, int size) {
		byte[] result = new byte[11 * size + 37];
		int value = 76 + 8 * xored;
		int index = 4 + limit;
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) value;
			// the table is only read between two characters
			if (i + 1 < result.length)
				value += 4 - encodedTable[++index];
		}
		return new String(result, 0);
	}
}
