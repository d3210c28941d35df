package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One entitlement as its record on the card holds it (tag 7F 21 and a BER length): its base data
 * (\u02ca), its state with the last transaction (\u02cb) and its text (\u02ce). \u02ca(ByteBuffer)
 * writes the record back as it was read.
 */
public final class Entitlement implements Serializable {
	private final byte[] record;
	private final EntitlementBase base;
	private final EntitlementState state;
	private final EntitlementInfo info;

	public Entitlement(ByteBuffer buffer) {
		int start = buffer.position();
		// The second byte is read only when the first is 0x7F.
		if (buffer.get() != 0x7F || buffer.get() != 0x21) {
			throw new IllegalArgumentException("no entitlement record at " + start);
		}
		int end = readLength(buffer);
		// The length counts the bytes after the length field. E.g. 7F 21 81 90 gives 0x90 = 144
		// bytes, so end is start + 4 + 144.
		end += buffer.position();
		base = new EntitlementBase(buffer);
		state = new EntitlementState(buffer);
		info = new EntitlementInfo(buffer);
		// Skips whatever the three parts left unread, so the buffer stands at the next record.
		buffer.position(end);
		record = new byte[end - start];
		buffer.position(start);
		// Copies the whole record with tag and length so that it can be written back byte for
		// byte. This leaves the position at end again.
		buffer.get(record);
	}

	/** A BER length: one byte below 0x80, else 0x81 or 0x82 and that many bytes. */
	static int readLength(ByteBuffer buffer) {
		int first = buffer.get() & 0xFF;
		if (first < 0x80) {
			return first;
		}
		int length = 0;
		// 0x81 is followed by one length byte and 0x82 by two. E.g. 82 01 2C gives 0x012C = 300.
		for (int i = 0; i < (first & 0x7F); i++) {
			length = (length << 8) | (buffer.get() & 0xFF);
		}
		return length;
	}

	public EntitlementBase \u02ca() {
		return base;
	}

	public EntitlementState \u02cb() {
		return state;
	}

	public EntitlementInfo \u02ce() {
		return info;
	}

	public void \u02ca(ByteBuffer buffer) {
		buffer.put(record);
	}
}
