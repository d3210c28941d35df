package unnamed;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The card application's public data, the data object E0 that IsoDepCard.selectAndRead returns:
 * tag E0 and its length, the transaction counter (two bytes), the application's owner (its id and
 * its status), the entitlement instances (KeyMaterial: the record numbers of the entitlements, one
 * byte each, zero-padded), the count and the headers of the entitlements, and, when its tag 0xEC
 * follows, the extended record with the application's unique id (SectionHolder).
 * <p>
 * ActCiCoNFCLoc reaches the parts by reflection under the card model's original names (see
 * ReflectionHelper): \u02ce() the counter, \u02cb() the owner, \u02cf() the instances, \u141d() the
 * entitlement headers, \u02bb() the extended record.
 */
public final class CardApplication implements Serializable {

	private Counter counter;
	private Owner owner;
	private KeyMaterial instances;
	private ArrayList<Entitlement.Header> headers = new ArrayList<Entitlement.Header>();
	private transient SectionHolder extended;

	/** No card: nothing read. */
	public CardApplication() {
	}

	public CardApplication(ByteBuffer buffer) throws DataFormatException {
		short tag = ByteUtils.toUnsignedShort(buffer.get());
		if (tag != 0xE0) {
			throw new DataFormatException("tag " + tag + " is not E0");
		}
		readLength(buffer);
		counter = new Counter(buffer);
		owner = new Owner(buffer);
		instances = new KeyMaterial(buffer);
		for (int count = ByteUtils.toUnsignedShort(buffer.get()); count > 0; count--) {
			headers.add(new Entitlement.Header(buffer));
		}
		if (buffer.hasRemaining() && buffer.get(buffer.position()) == (byte) 0xEC) {
			extended = new SectionHolder(buffer);
		}
	}

	/** A BER length: one byte below 0x80, else 0x81 or 0x82 and that many bytes. */
	static int readLength(ByteBuffer buffer) {
		int first = ByteUtils.toUnsignedShort(buffer.get());
		if (first < 0x80) {
			return first;
		}
		int length = 0;
		for (int i = first & 0x7F; i > 0; i--) {
			length = (length << 8) | ByteUtils.toUnsignedShort(buffer.get());
		}
		return length;
	}

	public Counter \u02ce() {
		return counter;
	}

	public Owner \u02cb() {
		return owner;
	}

	public KeyMaterial \u02cf() {
		return instances;
	}

	public Collection<Entitlement.Header> \u141d() {
		return headers;
	}

	public SectionHolder \u02bb() {
		return extended;
	}

	/** The application's transaction counter: \u02ca() its value. */
	public static final class Counter implements Serializable {
		private final CounterValue value;

		Counter(ByteBuffer buffer) {
			value = new CounterValue(buffer);
		}

		public CounterValue \u02ca() {
			return value;
		}
	}

	/** The number of transactions the application has made: \u02ca(). */
	public static final class CounterValue implements Serializable {
		private final Integer value;

		CounterValue(ByteBuffer buffer) {
			value = ByteUtils.toUnsignedInt(buffer.getShort());
		}

		public Integer \u02ca() {
			return value;
		}
	}

	/** The application's owner: \u02ca() its reference, \u02cb() its status and code. */
	public static final class Owner implements Serializable {
		private final OwnerReference reference;
		private final StatusCode status;

		Owner(ByteBuffer buffer) {
			reference = new OwnerReference(buffer);
			status = new StatusCode(buffer);
		}

		public OwnerReference \u02ca() {
			return reference;
		}

		public StatusCode \u02cb() {
			return status;
		}
	}

	/** The reference to the application: \u02ca() its id. */
	public static final class OwnerReference implements Serializable {
		private final EntitlementId id;

		OwnerReference(ByteBuffer buffer) {
			id = new EntitlementId(buffer);
		}

		public EntitlementId \u02ca() {
			return id;
		}
	}
}
