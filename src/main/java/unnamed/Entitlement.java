package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * An entitlement on the card, as IsoDepCard.readBinary returns its data object: tag 7F21 and its
 * length, the entitlement's header (as the application lists it), the protocol versions
 * (ProtocolHeader3) and the last transaction made on it (TransactionRecord3).
 * <p>
 * ActCiCoNFCLoc reaches the parts by reflection under the card model's original names (see
 * ReflectionHelper): \u02ca() the header, \u02cb() the log.
 */
public final class Entitlement implements Serializable {

	private final Header header;
	private final Log log;

	public Entitlement(ByteBuffer buffer) throws DataFormatException {
		if (buffer.get() != 0x7F || buffer.get() != 0x21) {
			throw new DataFormatException("tag is not 7F21");
		}
		CardApplication.readLength(buffer);
		header = new Header(buffer);
		log = new Log(buffer);
	}

	public Header \u02ca() {
		return header;
	}

	public Log \u02cb() {
		return log;
	}

	/**
	 * The entitlement's header: \u02ca() the pointer to its record (DateRecord), \u02cb() its
	 * terms, \u02ce() its status and code.
	 */
	public static final class Header implements Serializable {
		private final DateRecord pointer;
		private final Terms terms;
		private final StatusCode status;

		Header(ByteBuffer buffer) {
			pointer = new DateRecord(buffer);
			terms = new Terms(buffer);
			status = new StatusCode(buffer);
		}

		public DateRecord \u02ca() {
			return pointer;
		}

		public Terms \u02cb() {
			return terms;
		}

		public StatusCode \u02ce() {
			return status;
		}
	}

	/**
	 * What the entitlement allows: \u02ca() its id, \u02cb() the product (number and
	 * organisation), \u02ce() the product's area (two bytes), \u02cf() valid from, \u141d() valid
	 * until.
	 */
	public static final class Terms implements Serializable {
		private final EntitlementId id;
		private final StopReference product;
		private final Integer area;
		private final FatDateTime validFrom;
		private final FatDateTime validTo;

		Terms(ByteBuffer buffer) {
			id = new EntitlementId(buffer);
			product = new StopReference(buffer);
			area = ByteUtils.toUnsignedInt(buffer.getShort());
			validFrom = new FatDateTime(buffer);
			validTo = new FatDateTime(buffer);
		}

		public EntitlementId \u02ca() {
			return id;
		}

		public StopReference \u02cb() {
			return product;
		}

		public Integer \u02ce() {
			return area;
		}

		public FatDateTime \u02cf() {
			return validFrom;
		}

		public FatDateTime \u141d() {
			return validTo;
		}
	}

	/** The entitlement's log: \u02ce() the protocol versions, \u02cb() the last transaction. */
	public static final class Log implements Serializable {
		private final ProtocolHeader3 versions;
		private final TransactionRecord3 last;

		Log(ByteBuffer buffer) {
			versions = new ProtocolHeader3(buffer);
			last = new TransactionRecord3(buffer);
		}

		public ProtocolHeader3 \u02ce() {
			return versions;
		}

		public TransactionRecord3 \u02cb() {
			return last;
		}
	}
}
