package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A transaction record of the card: its log part (LogRecord, tag 0x89) and, for a transaction on
 * an entitlement, the entitlement part (RouteRecord3, tag 0x8B). The log part's length counts the
 * whole record, so that the card hands it out as one data object; bytes after the two parts are
 * kept as they came (trailer) and written back unchanged.
 */
public final class TransactionRecord3 implements Serializable {

	/** ENTRY: a transaction on an entitlement, with its entitlement part. */
	public enum TransactionType {
		ENTRY
	}

	public LogRecord header;
	public RouteRecord3 detail;
	public byte[] trailer;
	public TransactionType type;

	/** An empty record to fill in: both parts, no trailer. */
	public TransactionRecord3() throws Throwable {
		header = new LogRecord();
		detail = new RouteRecord3();
		trailer = new byte[0];
	}

	/** Reads the log part, the entitlement part when its tag follows, and the rest as trailer. */
	public TransactionRecord3(ByteBuffer buffer) {
		int end = buffer.position() + 2 + (buffer.get(buffer.position() + 1) & 0xFF);
		header = new LogRecord(buffer);
		if (buffer.position() < end && buffer.get(buffer.position()) == (byte) 0x8B) {
			detail = new RouteRecord3(buffer);
			type = TransactionType.ENTRY;
		}
		trailer = new byte[Math.max(0, end - buffer.position())];
		buffer.get(trailer);
	}

	/**
	 * Writes the record at the buffer's position, the entitlement part only for an ENTRY, and sets
	 * the log part's length to the whole record's.
	 */
	public void inputBytes(ByteBuffer buffer) {
		int start = buffer.position();
		header.writeTo(buffer);
		if (type == TransactionType.ENTRY) {
			detail.writeTo(buffer);
		}
		if (trailer != null) {
			buffer.put(trailer);
		}
		buffer.put(start + 1, (byte) (buffer.position() - start - 2));
	}
}
