/*
 * Jackson-mapped record that can also be read from a ByteBuffer. Four consecutive single bytes
 * give the tag, length, log transaction type and data pointer, each widened to an unsigned Short.
 * A tag other than 0xC3 (195) aborts with a RuntimeException naming the actual tag, this class and
 * the expected value. The no-argument constructor leaves every field null for the JSON mapper to
 * fill.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.codehaus.jackson.annotate.JsonProperty;

public final class LogTransTypeRecord implements Serializable {
	private static final byte[] dataBytes;
	@JsonProperty("tag")
	private Short tag;

	@JsonProperty("len")
	private Short len;

	@JsonProperty("logtranstyp")
	public Short logTransType;
	
	@JsonProperty("datenzeiger")
	public Short dataPointer;

	public LogTransTypeRecord() {
		super();
	}
	
	public LogTransTypeRecord(ByteBuffer b) {
		this.tag = ByteUtils.toUnsignedShort(b.get());
		// tag is a Short, so this comparison unboxes it to an int. 0xC3 and the 195 appended to
		// the message are the same value.
		if (tag != 0xC3) {
			StringBuilder sb = new StringBuilder(decodeString(45, 4, -dataBytes[38])
					.intern());
			sb.append(this.tag);
			StringBuilder sb2 = new StringBuilder(decodeString(dataBytes[33], dataBytes[6], -dataBytes[24])
					.intern());
			sb2.append(this.getClass().getName());
			sb.append(sb2.append(decodeString(dataBytes[33], dataBytes[33], -dataBytes[36]).intern()).append(195));
			throw new RuntimeException(sb.append(decodeString(dataBytes[35], dataBytes[6], dataBytes[33]).intern()).toString());
		}
		else {
			// On success exactly four bytes are consumed in total, whatever the length byte holds.
			this.len = ByteUtils.toUnsignedShort(b.get());
			this.logTransType = ByteUtils.toUnsignedShort(b.get());
			this.dataPointer = ByteUtils.toUnsignedShort(b.get());
		}
	}
	
	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int start, int shift, int len) {
		// Output has len + 1 chars and starts at start + 39. Because a is incremented before each
		// read, the first entry used sits at 22 - 2*shift.
		int a = 21 - shift * 2, b, c = start + 39, d = 0;
		len = len + 1;
		final byte[] chars = new byte[len];
		byte[] src = dataBytes;
		for (;;) {
			a++;
			chars[d++] = (byte) c;
			if (d == chars.length)
				break;
			b = src[a];
			c += -b;
		}
		return new String(chars, 0);
	}

	static {
		dataBytes = new byte[] { 34, -28, 48, 127, 7, -79, 9, 70, -84, -5, 9,
				11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83,
				-78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8 };

	}
	
}
