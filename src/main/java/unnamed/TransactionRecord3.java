package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One transaction from the card's log (tag 0x89): its header, a LogRecord, and, when the
 * transaction used an entitlement, the entitlement's part (tag 0x8B, a RouteRecord3) that names
 * it, inside the same record. write(ByteBuffer) puts the record back as it was read.
 */
public final class TransactionRecord3 implements Serializable {

	/** Check-in (11), check-out (12) and round trip (27) are told apart by their code. */
	public enum TransactionType {
		ENTRY, CONTEXTUAL;

		static TransactionType fromCode(int code) {
			return code == 11 || code == 12 || code == 27 ? CONTEXTUAL : ENTRY;
		}
	}

	public final LogRecord header;
	public Serializable serialKey;
	public RouteRecord3 firstSource;
	public RouteRecord3 secondSource;
	public final TransactionType transactionType;
	public final String reducedTransactionName;
	private final byte[] record;

	public TransactionRecord3(ByteBuffer buffer) {
		int start = buffer.position();
		int end = start + 2 + (buffer.get(start + 1) & 0xFF);
		header = new LogRecord(buffer);
		if (buffer.position() < end && (buffer.get(buffer.position()) & 0xFF) == 0x8B) {
			serialKey = new RouteRecord3(buffer);
		}
		buffer.position(end);
		transactionType = TransactionType.fromCode(header.transactionType);
		reducedTransactionName = String.valueOf(header.transactionType);
		record = new byte[buffer.position() - start];
		buffer.position(start);
		buffer.get(record);
	}

	public final void write(ByteBuffer buffer) {
		buffer.put(record);
	}
}
