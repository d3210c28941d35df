/*
 * Static helpers for reading and writing big-endian binary fields: they widen signed bytes, shorts
 * and ints to unsigned values, move 24-bit integers through a four-byte scratch buffer, and read
 * fixed-length strings in a charset whose name decodeCharsetName builds from charsetKey.
 */
package unnamed;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteUtils implements Serializable {
	/**
	 * Deltas read by decodeCharsetName; with the argument -1 only entries 4 to 8 are read.
	 */
	private final static byte[] charsetKey = new byte[] { 115, 79, 82, -86, 54, -54, 10, 12, 6 };

	public static short toUnsignedShort(byte signed) {
		// Negative bytes gain 256, so -1 becomes 255 and 127 stays 127.
		return new Integer(signed < 0 ? signed + 256 : (int) signed).shortValue();
	}

	public static int toUnsignedInt(short signed) {
		return new Integer(signed < 0 ? 65536 + signed : (int) signed);
	}

	public static long toUnsignedLong(int signed) {
		return new Long(signed < 0 ? signed + 4294967296L : signed);
	}

	public static int readUInt24(ByteBuffer byteBuffer) {
		// The four bytes are a zero high byte plus the three read bytes, so 01 02 03 reads as
		// 66051.
		ByteBuffer buffer = ByteBuffer.allocate(70 - 66);
		buffer.put((byte) 0);
		buffer.put(byteBuffer.get());
		buffer.put(byteBuffer.get());
		buffer.put(byteBuffer.get());
		((Buffer) buffer).rewind();
		return buffer.getInt();
	}

	public static void writeUInt24(int uInt24, ByteBuffer byteBuffer) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(uInt24);
		((Buffer) buffer).position(1);
		byteBuffer.put(buffer.get());
		byteBuffer.put(buffer.get());
		byteBuffer.put(buffer.get());
	}

	public static String readString(ByteBuffer byteBuffer, int readSize) {
		byte[] bytes = new byte[readSize];
		byteBuffer.get(bytes);
		String stringValue = null;
		try {
			stringValue = new String(bytes, decodeCharsetName(-1).intern());
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			// Falls back to the platform default charset and still returns a string.
			stringValue = new String(bytes);
			unsupportedEncodingException.printStackTrace();
		}
		return stringValue;
	}

	public static Short readAsciiShort(ByteBuffer byteBuffer) {
		byte[] bytes = new byte[2];
		byteBuffer.get(bytes);
		// Parses the text from BinaryRecord.bytesToHex as a decimal short and throws
		// NumberFormatException when it holds non-digits.
		return Short.parseShort(BinaryRecord.bytesToHex(bytes).trim());
	}

	public static Byte readAsciiByte(ByteBuffer byteBuffer) {
		byte[] bytes = new byte[1];
		byteBuffer.get(bytes);
		return Byte.parseByte(BinaryRecord.bytesToHex(bytes).trim());
	}

	// Builds the charset name from the running deltas stored in charsetKey.
	private static String decodeCharsetName(int charsetSize) {
		// Each of the six characters is the previous one plus the next key entry minus 9, starting
		// from 67; sourceIndex is bumped before use, so charsetSize -1 starts reading at index 4.
		byte[] charBytes = new byte[6];
		int sourceIndex = charsetSize + 4;
		int resultIndex = 0;
		int charValue = 67;

		while (true) {
			sourceIndex++;
			charBytes[resultIndex] = (byte) charValue;
			if (resultIndex == charBytes.length - 1) {
				break;
			}
			resultIndex++;
			charValue = charValue + charsetKey[sourceIndex] - 9;
		}

		return new String(charBytes, 0);
	}
}
