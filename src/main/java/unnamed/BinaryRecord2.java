/*
 * Parses one tagged binary record from a ByteBuffer in its constructor, reading fields in a fixed
 * order from the buffer's current position. A one-byte tag is read first and anything other than
 * expectedTag aborts with a RuntimeException. A one-byte length follows. Only a length of 25 leads
 * to field parsing: a two-byte code, a payload built by reflection from the same buffer, a
 * StopReference, two two-byte integers, eight text bytes and a one-byte checksum. Any other length
 * is skipped, leaving those fields null.
 */
package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

public final class BinaryRecord2 {
	private static final byte[] dataBytes;
	/**
	 * Compared with equals against the boxed tag, so both must be Short; 158 is the only accepted
	 * tag.
	 */
	private static Short expectedTag = (short) 158;

	Serializable payload;
	
	private Short tag;

	private Short len;

	Integer code;
	
	private Integer field1;
	
	private Integer field2;

	private String text;

	private Short checksum;

	StopReference subRecord;

	public BinaryRecord2(ByteBuffer b) {
		this.tag = ByteUtils.toUnsignedShort(b.get());
		
		if (!tag.equals(expectedTag)) {
			int first;
			// The message joins decoded fixed pieces with the actual tag, this class name and the
			// expected tag.
			StringBuilder sb = new StringBuilder(decodeString(first = dataBytes[1] + 1, first | 41, dataBytes[6]).intern());
			sb.append(this.tag);
			StringBuilder sb2 = new StringBuilder(decodeString(dataBytes[6], dataBytes[33], dataBytes[4]).intern());
			sb2.append(this.getClass().getName());
			sb.append(sb2.append(decodeString(dataBytes[33], dataBytes[33], dataBytes[33]).intern()).append(expectedTag));
			throw new RuntimeException(sb.append(decodeString(dataBytes[6], dataBytes[35], -dataBytes[36]).intern()).toString());
		}
		else {
			this.len = ByteUtils.toUnsignedShort(b.get());
			
			// For any other length that many bytes are consumed and discarded; for example, length
			// 4 advances the buffer by four bytes.
			if (!this.len.equals((short) 25)) {
				b.get(new byte[this.len]);
			}
			else {
				this.code = ByteUtils.toUnsignedInt(b.getShort());
				
				try {
					Object[] os;
					os = new Object[]{ b };
					// The looked-up class needs a constructor taking a ByteBuffer. It reads from
					// this same buffer, so it must run before StopReference to keep the offsets
					// aligned.
					this.payload = (Serializable) ReflectionHelper.lookup("\u02c6")
							.getDeclaredConstructor(new Class[]{ ByteBuffer.class })
							.newInstance(os);
				} catch (Throwable e) {
					// Reflection wraps constructor failures in InvocationTargetException;
					// rethrowing its cause passes the original exception on, unchecked.
					throw sneakyThrow(e.getCause());
				}
				
				this.subRecord = new StopReference(b);
				
				this.field1 = ByteUtils.toUnsignedInt(b.getShort());
				
				this.field2 = ByteUtils.toUnsignedInt(b.getShort());

				byte[] buffer = new byte[8];
				b.get(buffer);
				// The eight bytes are decoded with the platform default charset.
				this.text = new String(buffer);

				this.checksum = ByteUtils.toUnsignedShort(b.get());
			}
		}
	}

	// Decodes an obfuscated string from dataBytes.
	private static String decodeString(int start, int shift, int len) {
		byte[] src = dataBytes;
		// Output length is 18 - len. The first char is shift + 39, and each later char subtracts
		// the next dataBytes entry, read from index 22 - 2*start onward.
		final byte[] chars = new byte[18 - len];
		int a = 22 - start * 2, b, c = shift + 39, d = 0;
		for (;;) {
			int du = d++;
			chars[du] = (byte) c;
			if (d == chars.length)
				break;
			b = src[a++];
			c += -b;
		}
		return new String(chars, 0);
	}

	// Rethrows the given throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable pass the compiler. The declared return value
		// is never produced; it only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	static {
		dataBytes = new byte[] { 29, 3, 34, 120, 7, -79, 9, 70, -84, -5, 9,
				11, 69, -7, -20, 3, 69, -84, 19, -6, 71, -7, 7, -73, -10, 83,
				-78, -1, -5, 84, -67, -12, -3, 0, 13, 2, -17, 84, -8 };

	}

}
