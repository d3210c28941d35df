package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A transaction record of the card (tag 0x89): its log part (LogRecord) and, for a transaction on
 * an entitlement, the entitlement part (RouteRecord3, tag 0x8B) inside the same record. Bytes of
 * the record after those are kept as they came (trailer) and written back unchanged.
 */
public final class TransactionRecord3 implements Serializable {

	/**
	 * ENTRY: a transaction on an entitlement, with its entitlement part. CONTEXTUAL: check-in
	 * (11), check-out (12) and round trip (27), told apart by their code.
	 */
	public enum TransactionType {
		ENTRY, CONTEXTUAL;

		static TransactionType fromCode(int code) {
			// Every code other than 11, 12 and 27 counts as ENTRY, including a code whose record
			// has no entitlement part.
			return code == 11 || code == 12 || code == 27 ? CONTEXTUAL : ENTRY;
		}
	}

	public LogRecord header;
	public RouteRecord3 detail;
	public RouteRecord3 firstSource;
	public RouteRecord3 secondSource;
	public byte[] trailer;
	/**
	 * Set only when an entitlement part was read; the no-argument constructor leaves it null, so
	 * inputBytes writes no entitlement part until type is set.
	 */
	public TransactionType type;
	/** The kind of the transaction by its code, and the code as its short name. */
	public TransactionType transactionType;
	public String reducedTransactionName;

	/** An empty record to fill in: both parts, no trailer. */
	public TransactionRecord3() throws Throwable {
		header = new LogRecord();
		detail = new RouteRecord3();
		trailer = new byte[0];
	}

	/**
	 * Reads the log part, the entitlement part when its tag follows (inside the log part's length,
	 * as the card holds it, or after it, as inputBytes writes it), and the rest of the record as
	 * trailer.
	 */
	public TransactionRecord3(ByteBuffer buffer) {
		// The end comes from the one-byte length after the tag, so a record spans at most 2 + 255
		// bytes; a length byte of 0x20 puts the end 34 bytes on.
		int end = buffer.position() + 2 + (buffer.get(buffer.position() + 1) & 0xFF);
		header = new LogRecord(buffer);
		if (buffer.hasRemaining() && buffer.get(buffer.position()) == (byte) 0x8B) {
			detail = new RouteRecord3(buffer);
			type = TransactionType.ENTRY;
		}
		// When the parts already reach or pass the end, the trailer is empty.
		trailer = new byte[Math.max(0, end - buffer.position())];
		buffer.get(trailer);
		transactionType = TransactionType.fromCode(header.transactionType);
		reducedTransactionName = String.valueOf(header.transactionType);
	}

	/**
	 * Writes the record at the buffer's position, the entitlement part only for an ENTRY, and sets
	 * the log part's length to the whole record's, so that the card holds it as one data object.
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
		// Written last, as one byte counting everything but the tag and itself, so the whole
		// record must stay within 257 bytes.
		buffer.put(start + 1, (byte) (buffer.position() - start - 2));
	}
}
