/*
 * Checks a three-byte header at the buffer's position: a tag that must come out as 192, a version
 * byte that must be 1 and a format byte that must be 4. Each byte is consumed before its check, so
 * a DataFormatException leaves the buffer just past the failing byte, carrying a message built by
 * decodeString.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ProtocolHeader {
	private static final short[] lookupTable = { 82, 88, 33, 87, 9, 2, -75, 66,
			146, -142, -86, 47, 34, -10, -3, -19, 4, -30, 25, -15, 17, -42, 13,
			0, -1, -80, 74, -9, -10, 1, 8, -88, 71, 0, -1, -4, -17, 2, 5, -87,
			29, 9, -86, 54, 7, 0, -6, -6, 9, -86, 61, 16, -19, -74, 64, 1, -8,
			-73, 32, 25, 15, -19, 5, 1, -3, -6, -1, -14, 5, -3, -7, -86, 64, -3,
			10, -87, 47, 34, -10, -3, -19, 4, -30, 25, -15, 17, -42, 13, 0, -1,
			3, -87, 69, 6, -3, -88, 81, -11, -11, 145, -148, 4, -15, -6, -74,
			148, -122, -11, -6, -73, 64, -3, 9, -86, 32, 25, 15, -19, 5, 1, -3,
			-6, -1, -14, 5, -3, -7, -86, 64, -3, 10, -87, 47, 34, -10, -3, -19,
			4, -30, 25, -15, 17, -42, 13, 0, -1, 3, -87, 81, -11, -11, 145,
			-148, 4, -15, -6, -74 };
	private static Short expectedTag = (short) 192;
	private static int magic = 167;

	private int version;
	private byte format;

	public ProtocolHeader(ByteBuffer buf) throws DataFormatException {
		// 192 is 0xC0, which as a signed Java byte is -64, so the match depends on the unsigned
		// conversion; Short.equals compares by value.
		if (!expectedTag.equals(ByteUtils.toUnsignedShort(buf.get()))) {
			String errorMsg = decodeString(lookupTable[24], lookupTable[5],
					lookupTable[40]).intern();
			throw new DataFormatException(errorMsg);
		}

		// get() is signed, so any byte from 0x80 up reads as negative and fails like every value
		// but 1.
		version = buf.get();
		if (version != 1) {
			String errorMsg = decodeString(100, lookupTable[29],
					lookupTable[22]).intern();
			throw new DataFormatException(errorMsg);
		}

		format = buf.get();
		if (format != 4) {
			// The first argument evaluates to 167 & 0x7b = 35.
			String errorMsg = decodeString(magic & 0x7b, lookupTable[23],
					lookupTable[23]).intern();
			throw new DataFormatException(errorMsg);
		}
	}

	// Decodes a string stored as successive differences in lookupTable
	private static String decodeString(int offset, int adder, int maxLength) {
		// maxLength must stay below 66; the first byte comes from adder, and each later byte adds
		// lookupTable[offset + 5 + i] + 4 to the previous one, wrapping modulo 256.
		int length = 66 - maxLength;
		byte[] bytesOut = new byte[length];

		short[] intermediate = lookupTable;
		int c = offset + 4;
		byte b = (byte) (68 + (adder * 8));
		int cur = 0;
		int last = length - 1;
		bytesOut[cur] = b;
		while (cur != last) {
			c++;
			b += intermediate[c] + 4;
			cur++;
			bytesOut[cur] = b;
		}

		String decoded = new String(bytesOut, 0);
		return decoded;
	}
}
