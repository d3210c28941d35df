package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A transaction record of the card: its log part (LogRecord, tag 0x89) and, for a transaction on
 * an entitlement, the entitlement part (RouteRecord3, tag 0x8B). Bytes after those are kept as
 * they came (trailer) and written back unchanged.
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
		header = new LogRecord(buffer);
		if (buffer.hasRemaining() && buffer.get(buffer.position()) == (byte) 0x8B) {
			detail = new RouteRecord3(buffer);
			type = TransactionType.ENTRY;
		}
		trailer = new byte[buffer.remaining()];
		buffer.get(trailer);
	}

	/** Writes the record at the buffer's position; the entitlement part only for an ENTRY. */
	public void inputBytes(ByteBuffer buffer) {
		header.writeTo(buffer);
		if (type == TransactionType.ENTRY) {
			detail.writeTo(buffer);
		}
		if (trailer != null) {
			buffer.put(trailer);
		}
	}
}
