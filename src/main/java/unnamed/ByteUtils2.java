/*
 * Byte helpers: buildPacket frames optional data between a fixed four-byte header and a trailing
 * zero. toHexPair and toHexString render bytes as lowercase hex, two characters per byte, and
 * fromHexString reverses this using a digit string from decodeText. unsignedByteToLong widens a
 * byte without sign extension.
 */
package unnamed;

public final class ByteUtils2 {
	private static final byte[] encodedTable = {38, -100, 99, 29, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39, 0, 0, 0, 0, 0, -38, 0, 0, 0, 0, 0};


	public static byte[] buildPacket(final byte[] data, int length) {
		int off = 0;
		int len = 0;

		// Null data or zero length gives a 5-byte result: header plus trailing zero. With 3 data
		// bytes, len is 4 and the array has 9 bytes: 4 header, 1 length, 3 data, 1 zero.
		if(data != null && length != 0)
			len = length + 1;
		else
			length = 0;

		final byte[] result = new byte[5 + len];
		// fixed four-byte header
		result[(off = off + 1) - 1] = (byte)0x00;
		result[(off = off + 1) - 1] = (byte)0xA4;
		result[(off = off + 1) - 1] = (byte)0x04;
		result[(off = off + 1) - 1] = (byte)0x0C;
		// length byte and data, if any
		if (length != 0) {
			result[(off = off + 1) - 1] = (byte)length;
			// Throws if data holds fewer than length bytes.
			System.arraycopy(data, 0, result, off, length);
			off = off + length;
			}

		// trailing zero byte
		result[off] = (byte)0x00;

		return result;
		}

	public static String toHexPair(byte value) {
		final StringBuffer buffer = new StringBuffer();
		// The byte is sign-extended before the shift, and the mask keeps only the high nibble;
		// (byte)0xA4 gives "a4".
		int nibble = (value >>> 4) & 0x0f;
		buffer.append((nibble >= 0) && (nibble <= 9)? (char)('0' + nibble): (char)('a' + (nibble - 10)));
		nibble = value & 0x0F;
		buffer.append((nibble >= 0) && (nibble <= 9)? (char)('0' + nibble): (char)('a' + (nibble - 10)));
		return buffer.toString();
	}

	public static String toHexString(byte[] value) {
		final StringBuffer buffer = new StringBuffer();

		// An empty array yields an empty string.
		for(int i = 0; i < value.length; i++)
			buffer.append(ByteUtils2.toHexPair(value[i]));

		return(buffer.toString());
		}

	public static byte[] fromHexString(final String s) {
		final String lcs = s.toLowerCase();
		// Integer division drops a trailing character of an odd-length string.
		final byte[] result = new byte[lcs.length() / 2];
		int i = 0;
		int b0;
		byte b1;

		for(int idx = 0; idx < result.length; idx++) {
			final char high = lcs.charAt(i ++);
			// Each character's index in the lookup string is masked to four bits, so a character
			// not found (-1) becomes 15.
			b0 = (decodeText(encodedTable[4], encodedTable[4] - 1, encodedTable[4]).intern().indexOf(high) & 0x0F) << 4;
			final char low = lcs.charAt(i ++);
			b1 = (byte)((b0) + ((decodeText(encodedTable[4], encodedTable[4] - 1, encodedTable[4]).intern().indexOf(low)) & 0x0F));
			result[idx] = (byte)b1;
			}

		return result;
		}

	/**
	 * Reversing [b,0,0,0] leaves b in the lowest byte, so the result is b & 0xFF; (byte)-1 gives
	 * 255.
	 */
	public static long unsignedByteToLong(byte b) {
		int bl = 4;
		final byte[] bytes = new byte[4];

		bytes[0] = b;
		bytes[1] = 0;
		bytes[2] = 0;
		bytes[3] = 0;

		int result = 0;
		final byte[] buf = new byte[bl];

		for(int idx = 0; idx < bl; idx++)
			buf[idx] = (byte)bytes[(bl - 1) - idx];

		for(int i = 0; i < bl; i++)
			result = result + ((buf[0 + i] & 0xFF) << ((bl - (1 + i)) * 8));

		return(long)(result & 0xffffffffl);
		}

	// ================================================================================= private methods ================================================================================

	private static String decodeText(int shift, int skip, int limit) {
		// Output has 22 - 4*limit bytes, starting at 48 - 2*shift; each next byte adds 1 plus the
		// table entry from index skip + 5 on.
		byte[] output = new byte[22 - limit * 4];
		int input = skip + 4;
		int k = 0;
		int c = 48 - shift * 2;

		for(; ;) {
			input = input + 1;
			output[k] = (byte) c;

			if(k == output.length - 1) break;

			k = k + 1;
			c = (1 + encodedTable[input]) + c;
			}

		return new String(output, 0);
		}
	}
