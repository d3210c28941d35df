/*
 * Jackson-mapped record that can also be read from a ByteBuffer. It reads a one-byte tag, a
 * one-byte length, then a DateRecord parsed from the same buffer position. A tag other than 0xE7
 * (231) raises a RuntimeException with the actual tag, this class name and the expected value. The
 * no-argument constructor is for the JSON mapper.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class SystemSpecificRecord implements Serializable {
	private static final byte[] dataBytes;
	@JsonProperty("tag")
	private Short tag;

	@JsonProperty("len")
	private Short len;

	@JsonProperty("systemspezifischesverzrec")
	public DateRecord systemRecord;
	
	public SystemSpecificRecord() {
		super();
	}

	public SystemSpecificRecord(ByteBuffer b) {
		this.tag = ByteUtils.toUnsignedShort(b.get());
		// The Short tag is unboxed for this comparison. 0xE7 equals the 231 appended to the
		// message.
		if (tag != 0xE7) {
			StringBuilder sb = new StringBuilder(
					decodeString(dataBytes[33], dataBytes[6], -dataBytes[9]).intern());
			sb.append(this.tag);
			StringBuilder sb2 = new StringBuilder(
					decodeString(45, dataBytes[4], dataBytes[33]).intern());
			sb2.append(this.getClass().getName());
			sb.append(sb2.append(decodeString(45, dataBytes[33], dataBytes[6]).intern()).append(231));
			throw new RuntimeException(sb.append(decodeString(43, -dataBytes[36], dataBytes[33]).intern()).toString());
		}
		else {
			// DateRecord continues from the buffer right after this length byte, so these two
			// single-byte reads must stay first. The length value does not limit what DateRecord
			// reads.
			this.len = ByteUtils.toUnsignedShort(b.get());
			this.systemRecord = new DateRecord(b);
		}
	}
	
	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int base, int size, int start) {
		// Reads start at index 2*start + 4. Output length is 18 - size and the first char is 84 -
		// base. Each later char subtracts the entry read.
		int index = start * 2 + 4;

		byte[] src = dataBytes;
		final byte[] chars = new byte[18 - size];
		int b, c = 84 - base, d = 0;
		for (;;) {
			chars[d++] = (byte) c;
			if (d == chars.length)
				break;
			b = src[index++];
			c += -b;
		}
		return new String(chars, 0);
	}

	
	static {
		dataBytes = new byte[] { 55, 97, -78, 2, 7, -79, 9, 70, -84, -5, 9,
				11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83,
				-78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8 };
	
	}

}
